/*
 * Empty final class: it declares no fields, methods or constructors.
 */
package pl.bralavia.funnyweather.support;

public final class NoOpHolder {}
