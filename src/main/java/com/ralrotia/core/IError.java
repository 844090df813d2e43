/*
 * Declares no constants or methods.
 */
package com.ralrotia.core;

public interface IError {
}
