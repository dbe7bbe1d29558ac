/*
 * Defers a call to a.access$5200 with two of its owner's fields and null.
 */
package com.tencent.android.tpush.service.b;

class ConnectRunnable implements Runnable {

    final d owner;

    ConnectRunnable(d dVar) {
        this.owner = dVar;
    }

    @Override
    public void run() {
        a.access$5200(this.owner.b, this.owner.a_3, null);
    }
}
