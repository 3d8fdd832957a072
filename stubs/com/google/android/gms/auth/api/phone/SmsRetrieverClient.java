// Stand-in for Play services' SmsRetrieverClient (not served by the registries here): starting the
// retriever always succeeds. No SMS reaches this host, so it never broadcasts SMS_RETRIEVED_ACTION
// itself; whoever delivers an SMS sends that broadcast.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {

    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        return Tasks.forResult(null);
    }
}
