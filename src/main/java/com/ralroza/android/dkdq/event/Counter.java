/*
 * Holds one int, fixed at construction, with no getter or setter.
 */
package com.ralroza.android.dkdq.event;

public class Counter {
    private int value;
    public Counter(int value){
        this.value=value;
    }
}
