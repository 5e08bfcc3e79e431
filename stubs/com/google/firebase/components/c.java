// Stand-in for the Firebase components interface that j implements.
package com.google.firebase.components;

interface c {
    Object a(b b);
}
