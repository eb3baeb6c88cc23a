/*
 * Single-method sink that receives one value of any type per call.
 */
package util2;

public interface Acceptor {
    void accept(Object value);
}
