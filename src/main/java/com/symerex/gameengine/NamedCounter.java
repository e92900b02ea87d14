/*
 * Declares an empty class with no fields or methods.
 */
package com.symerex.gameengine;

public class NamedCounter 
{
}
