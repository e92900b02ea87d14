// Stand-in for Facebook SDK 3 TokenCachingStrategy: only named as a parameter type; the stand-in caches no tokens.
package com.facebook;

public abstract class TokenCachingStrategy
{
}
