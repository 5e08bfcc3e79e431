// Stand-in for a Firebase components class that InstanceFactory calls: hands on the object it is
// given.
package com.google.firebase.components;

class a {
    static Object access$000(Object object) {
        return object;
    }
}
