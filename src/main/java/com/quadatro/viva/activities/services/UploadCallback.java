package com.quadatro.viva.activities.services;

import hk.d_2;
import hk.f_2;
import hk.l0_2;

/**
 * Both outcomes release the one slot the batch holds and give the whole batch a single status: 0
 * on success, 2 otherwise.
 */
class UploadCallback implements f_2 {
    private final UploadDispatcher dispatcher;

    UploadCallback(final UploadDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void a(final d_2 call, final Throwable throwable) {
        dispatcher.uploadTask.activity.uploadCount--;
        dispatcher.uploadTask.setStatus(2);
    }

    @Override
    public void b(final d_2 call, final l0_2 response) {
        dispatcher.uploadTask.activity.uploadCount--;
        if (response.e()) {
            dispatcher.uploadTask.setStatus(0);
        } else {
            dispatcher.uploadTask.setStatus(2);
        }
    }
}
