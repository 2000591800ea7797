package com.torrofen.printingsdk;

/**
 * Kind of a Result.
 */
public enum ResultType {
    OK,
    ERROR_PRINTER_OFF_NETWORK_UNREACHABLE
}
