/*
 * Empty marker interface that listener types such as BooleanListener extend.
 */
package pl.bralavia.funnyweather.support;

public interface BaseListener {

}
