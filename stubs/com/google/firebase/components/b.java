// Stand-in for the Firebase components type that c.a takes.
package com.google.firebase.components;

interface b {
}
