/*
 * Declares an empty final class with no fields or methods.
 */
package com.brirato.vyslib;

public final class ResourceStub {
}
