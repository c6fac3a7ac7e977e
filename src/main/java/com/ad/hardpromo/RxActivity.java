/*
 * Exposes the activity lifecycle as observables so subscribers can react to back presses, pause,
 * resume and destruction, for example with takeUntil(onDestroyed). Each callback pushes a null
 * item into a PublishSubject, so only subscribers present at that moment see it. onDestroy
 * completes all four streams.
 */
package com.ad.hardpromo;

import android.app.Activity;

import rx.Observable;
import rx.subjects.PublishSubject;

@SuppressWarnings("unused")
public class RxActivity extends Activity{

    private final PublishSubject<Void> onDestroySubject = PublishSubject.create();
    private final PublishSubject<Void> onPauseSubject = PublishSubject.create();
    private final PublishSubject<Void> onResumeSubject = PublishSubject.create();
    private final PublishSubject<Void> onBackPressedSubject = PublishSubject.create();

    /**
     * Read-only views of the subjects, so subclasses can subscribe but not emit.
     */
    protected final Observable<Void> onDestroyed = onDestroySubject.asObservable();
    protected final Observable<Void> onPaused = onPauseSubject.asObservable();
    protected final Observable<Void> onResumed = onResumeSubject.asObservable();
    protected final Observable<Void> onBack = onBackPressedSubject.asObservable();

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling, which finishes the activity, never
        // happens; subscribers decide what back does.
        onBackPressedSubject.onNext(null);
    }

    @Override
    protected void onDestroy() {
        // The destroy event is sent before every subject completes, so takeUntil(onDestroyed)
        // chains end before super.onDestroy runs.
        onDestroySubject.onNext(null);
        onPauseSubject.onCompleted();
        onDestroySubject.onCompleted();
        onResumeSubject.onCompleted();
        onBackPressedSubject.onCompleted();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Emitted before super.onPause, while the activity is still fully running.
        onPauseSubject.onNext(null);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Emitted after super.onResume, once the activity is running again.
        onResumeSubject.onNext(null);
    }
}
