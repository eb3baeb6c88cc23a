/*
 * Interface with one method that turns a root Evaluator and a double into a double.
 */
package pl.bralavia.funnyweather;

public interface Evaluator
{
    double evaluate(Evaluator root, double evaluations);
}
