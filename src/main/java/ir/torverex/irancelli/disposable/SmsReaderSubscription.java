package ir.torverex.irancelli.disposable;

import io.reactivex.rxjava3.disposables.Disposable;

// The subscription to an OtpRetriever's SMS wait; dispose() stops waiting for the code.
public class SmsReaderSubscription {
    private final Disposable disposable;

    public SmsReaderSubscription(Disposable disposable) {
        this.disposable = disposable;
    }

    public void dispose() {
        // Disposing again after the wait has ended has no further effect.
        disposable.dispose();
    }
}
