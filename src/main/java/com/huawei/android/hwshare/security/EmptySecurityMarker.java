/*
 * An empty package-private class with no members and no behavior.
 */
package com.huawei.android.hwshare.security;

class EmptySecurityMarker {
}
