/*
 * Two fixed-size word lists, English and Polish, built with Arrays.asList, so set works but add or
 * remove throws UnsupportedOperationException.
 */
package pl.bralavia.funnyweather;

import java.util.Arrays;
import java.util.List;

public abstract class ProfanityLists {
    /**
     * Many entries are partial stems such as choler or upośle, so comparing whole words for
     * equality would miss most of their forms.
     */
    public static final List<String> englishWords = Arrays.asList(new String[]{"fuck", "shit", "piss", "ass", "cunt", "bitch", "cock", "whor", "dick", "pussy", "tit", "lowjo", "ball", "damn", "idio", "imbec", "porn", "idiot", "retard", "phallus", "slut"});
    public static final List<String> polishWords = Arrays.asList(new String[]{"kurw", "chuj", "jeb", "dup", "pizd", "piżd", "kurew", "cip", "suk", "sra", "choler", "pierd", "gówn", "szczyn", "szczan", "szczoch", "pipid", "mordy", "mordę", "jobc", "kuta", "zdzir", "lachoci", "dziwk", "szmat", "debil", "imbec", "idiot", "ułom", "upośle", "porn", "phallus", "pieprz", "rzyg", "huj"});
}
