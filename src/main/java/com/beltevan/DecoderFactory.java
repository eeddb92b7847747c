/*
 * A generic factory whose make() builds a T and may throw reflection instantiation errors.
 */
package com.beltevan;

public interface DecoderFactory<T>
{
    T make() throws IllegalAccessException, InstantiationException;   
}
