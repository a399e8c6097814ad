// Stand-in for the networking library's request priority (the library isn't served): the request
// keeps it, but it does not order requests.
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
