package com.torrofen.intentapi;

/**
 * Kind of a Result.
 */
public enum ResultType {
    OK,
    LICENSE_ERROR
}
