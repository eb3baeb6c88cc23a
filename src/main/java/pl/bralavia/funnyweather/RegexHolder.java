/*
 * Holds a dot pattern compiled with LITERAL, so it matches only a real '.' character.
 */
package pl.bralavia.funnyweather;

import java.util.regex.Pattern;

public final class RegexHolder {
    public static final Pattern LITERAL_DOT = Pattern.compile(".", Pattern.LITERAL);
    public Tag marker;
}
