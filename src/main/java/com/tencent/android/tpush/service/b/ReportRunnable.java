/*
 * Defers a call to a.access$5100, passing three of its owner's fields, until run.
 */
package com.tencent.android.tpush.service.b;

class ReportRunnable implements Runnable {

    final b owner;

    ReportRunnable(b bVar) {
        this.owner = bVar;
    }

    @Override
    public void run() {
        a.access$5100(this.owner.d, this.owner.b, this.owner.c);
    }
}
