// Small replacement for OkGo's Progress, written for this project: only the members the library calls.
package com.lzy.okgo.model;

public class Progress {
    public float fraction;
}
