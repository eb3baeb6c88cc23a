/*
 * Empty abstract base that only extends HashCombiner, adding no members.
 */
package app.lazy;

import hashing.HashCombiner;

public abstract class LazyBase extends HashCombiner
{
}
