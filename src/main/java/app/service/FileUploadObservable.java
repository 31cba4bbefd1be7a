package app.service;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import api.client.ApiClient;
import api.client.ConnectResult;
import api.client.UploadOptions;
import api.client.ValueSink;

import app.upload.FileHandle;

public final class FileUploadObservable extends io.reactivex.Observable {

    private final ApiClient service;

    private final File source;

    private final String fileName;

    public FileUploadObservable(ApiClient service, File source, String fileName) {

        super();
        this.service = service;
        this.source = source;
        this.fileName = fileName;
    }

    @Override
    protected void subscribeActual(io.reactivex.Observer observer) {
        // The options argument is ignored by the emitter, so null is passed.
        FileUploadObservable.UploadEmitter emitter = new FileUploadObservable.UploadEmitter(null, observer);
        // Subscribing first lets the observer dispose before or during the upload.
        observer.onSubscribe(emitter);
        emitter.upload();
    }


    private final class UploadEmitter implements ValueSink, io.reactivex.disposables.Disposable {

        private final io.reactivex.Observer<? super kotlin.Pair<FileHandle, ? extends ConnectResult>> observer;

        private final AtomicBoolean disposed;

        @Override
        public boolean isDisposed() {
            return this.disposed.get();
        }


        @Override
        public void dispose() {
            this.disposed.getAndSet(true);
        }

        /**
         * Progress callbacks become a pair with only the first side set; the result side stays
         * null.
         */
        @Override
        public void accept(long bytesCopied, float progress) {
            if (!this.isDisposed()) {
                this.observer.onNext(kotlin.TuplesKt.to(new FileHandle(bytesCopied, progress), null));
            }
        }

        public final void upload() {

            ApiClient client = FileUploadObservable.this.service;
            File file = FileUploadObservable.this.source;
            String name = FileUploadObservable.this.fileName;

            // This call blocks until the upload ends, passing this emitter as the progress sink.
            // An exception it throws ends the stream with that error.
            ConnectResult result;
            try {
                result = client.uploadMissionPackage(file, name, null, this);//upload file
            } catch (Exception issue) {
                if (!this.isDisposed()) {
                    this.observer.onError(issue);
                }
                return;
            }
            if (!this.isDisposed()) {//if not disposed
                // The final result is sent as a pair with only the second side set, so observers
                // tell progress from completion by which side is null; the stream then completes.
                this.observer.onNext(kotlin.TuplesKt.to(null, result));
                this.observer.onComplete();
            }

        }

        public UploadEmitter(UploadOptions options, io.reactivex.Observer<? super kotlin.Pair<FileHandle, ? extends ConnectResult>> observer) {
            this.observer = observer;
            this.disposed = new AtomicBoolean(false);
        }
    }
}
