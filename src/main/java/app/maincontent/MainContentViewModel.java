package app.maincontent;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import api.client.ApiException;
import api.client.ApiException2;
import api.client.ConnectResult;

import app.data.AuthService;
import app.data.PreferenceProvider;
import app.data.StringProvider;
import app.location.LocationInfo;
import app.location.LocationReporter;
import app.location.TeamBeaconLink;
import app.model.Optional;
import app.model.UserInfo;
import app.model2.Timestamp;
import app.oscar.TaskScheduler;
import app.session.UserInfoRepository;
import app.socketserver.ServerState;

import com.ralvaza.caltenix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import kotlin.Pair;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import timber.log.Timber;

/**
 * State of the main screen: the status line, the running flags of the CalteNix link and of Team
 * Beacon, the quick picture settings, and the actions of the screen's buttons.
 */
public final class MainContentViewModel {
    /**
     * Written by the Team Beacon settings; the quick picture button is shown while it is true.
     */
    public static final String PREF_QUICK_CAM_ENABLED = "b_quick_cam_enabled";
    /**
     * Where the local proxy serves the file shares of the server to the TAK client (see
     * BundleHandler), so the receivers fetch the package through their own proxy.
     */
    private static final String LOCAL_FILE_SHARES_URL = "http://127.0.0.1:8080/api/v1/fileshares/";

    private final Context context;
    private final StringProvider stringProvider;
    private final TaskScheduler taskScheduler;
    private final PreferenceProvider preferenceProvider;
    private final Observable<Optional<AuthService>> serviceStream;
    private final Observable<Optional<LocationInfo>> locationProvider;
    private final LocationReporter locationReporter;
    private final Observable<String> serviceMessages;
    private final Observable<Boolean> calteNixRunning;
    private final Observable<Boolean> teamBeaconRunning;
    private final Observable<UserInfo> userStream;
    private final Function1<String, File> packageFileFactory;

    public MainContentViewModel(StringProvider stringProvider, TaskScheduler taskScheduler, PreferenceProvider preferenceProvider, String phoneNumber,
                                Observable<Optional<AuthService>> serviceStream, Observable<Optional<LocationInfo>> locationProvider,
                                Observable<ServerState> serverStateStream, Observable<String> serverMessageStream,
                                LocationReporter locationReporter, Observable<String> teamBeaconMessageStream,
                                Observable<Boolean> calteNixRunning, Observable<Boolean> teamBeaconRunning,
                                PackageFileFactory packageFileFactory) {
        // The view model outlives the screen, so it keeps the application context only.
        this.context = packageFileFactory.context.getApplicationContext();
        this.stringProvider = stringProvider;
        this.taskScheduler = taskScheduler;
        this.preferenceProvider = preferenceProvider;
        this.serviceStream = serviceStream;
        this.locationProvider = locationProvider;
        this.locationReporter = locationReporter;
        // The CalteNix link message on the first line, the Team Beacon message on the second.
        this.serviceMessages = Observable.combineLatest(serverMessageStream, teamBeaconMessageStream,
                (serverMessage, teamBeaconMessage) -> serverMessage + "\n" + teamBeaconMessage);
        this.calteNixRunning = calteNixRunning;
        this.teamBeaconRunning = teamBeaconRunning;
        // phoneNumber is used only to choose the user's info stream.
        this.userStream = UserInfoRepository.instance.userInfoStream(preferenceProvider, phoneNumber);
        this.packageFileFactory = packageFileFactory;
    }

    public final Observable<String> getServiceMessages() {
        return this.serviceMessages;
    }

    public final Observable<Boolean> getCalteNixRunning() {
        return this.calteNixRunning;
    }

    public final Observable<Boolean> getTeamBeaconRunning() {
        return this.teamBeaconRunning;
    }

    public final Observable<Boolean> getQuickCamEnabled() {
        // Reads false while the setting has never been written.
        return this.preferenceProvider.observeBoolean(PREF_QUICK_CAM_ENABLED, false);
    }

    public final Observable<Optional<LocationInfo>> getLocationProvider() {
        return this.locationProvider;
    }

    /**
     * The group of the server in use: the flyaway kit's group while a kit is joined.
     */
    public final Observable<String> getSelectedGroup() {
        return UserInfoRepository.instance.selectedGroupStream(this.serviceStream, this.preferenceProvider);
    }

    public final void startCalteNix() {
        this.taskScheduler.scheduleNow();
    }

    public final void stopCalteNix() {
        this.taskScheduler.stop();
    }

    public final void startTeamBeacon() {
        // Starts with no delay; TeamBeaconLink skips the start while a request is pending or the
        // service runs.
        TeamBeaconLink.start(this.context, 0L);
    }

    public final void stopTeamBeacon() {
        TeamBeaconLink.stop(this.context);
    }

    public final String errorMessage(Throwable error) {
        // Checked first, so an error that is both kinds gets the login message.
        if (error instanceof ApiException) {
            return this.stringProvider.getString(R.string.server_login_required);
        }
        // A status code of 0 or less counts as no code and gets the general message.
        if (error instanceof ApiException2 && ((ApiException2) error).getStatusCode() > 0) {
            return this.stringProvider.formatString(R.string.string_request_error_with_code, ((ApiException2) error).getStatusCode());
        }
        return this.stringProvider.getString(R.string.string_request_error);
    }

    /**
     * Packs the picture into a mission package, uploads it to the server and announces it to the
     * group at the given location, as a file transfer request from this user.
     */
    public final Completable sendImage(String imagePath, Location location, String packageName) {
        // Waits for the first present service; if the stream completes without one, the send fails
        // with NoSuchElementException.
        Single<AuthService> service = this.serviceStream.filter(Optional::isPresent).map(Optional::getValue).firstOrError();
        // The service and the user are each read once, when the send is subscribed.
        return Single.zip(service, this.userStream.firstOrError(), Pair::new)
                .flatMapCompletable(serviceAndUser -> uploadPackage(serviceAndUser.getFirst(), serviceAndUser.getSecond(), new File(imagePath), location, packageName));
    }

    // Bit 4 of the mask means the package name was not given: the picture's file name is used.
    public static Completable sendImage$default(MainContentViewModel viewModel, String imagePath, Location location, String packageName, int defaultsMask, Object marker) {
        // For example, a picture at /sdcard/DCIM/IMG_0042.jpg gives the package name IMG_0042.
        return viewModel.sendImage(imagePath, location, (defaultsMask & 4) != 0 ? FilesKt.getNameWithoutExtension(new File(imagePath)) : packageName);
    }

    private Completable uploadPackage(AuthService service, UserInfo user, File image, Location location, String packageName) {
        // The same uid goes into the manifest and the announcement, so receivers can match the
        // two.
        String packageUid = UUID.randomUUID().toString();
        File packageFile = this.packageFileFactory.invoke(packageName + ".zip");
        // With no storage the send fails before anything is written or uploaded.
        if (packageFile == null) {
            return Completable.error(new IOException("No storage for the mission package"));
        }
        // The upload emits its result after the progress values, so the first value holding a
        // result is taken.
        return Completable.fromAction(() -> writeMissionPackage(packageFile, image, packageUid, packageName))
                .andThen(service.uploadFile(packageFile, packageFile.getName()).filter(progress -> progress.getSecond() != null).firstOrError())
                .flatMapCompletable(uploaded -> this.locationReporter.sendMessage(fileTransferEvent(packageUid, packageName, uploaded.getSecond(), location, user)));
    }

    /**
     * A mission package holding the picture, with the manifest a TAK client needs to import it.
     */
    private static void writeMissionPackage(File packageFile, File image, String packageUid, String packageName) throws IOException {
        Timber.d("Writing mission package " + packageFile.getName());
        // The uid is a UUID and needs no escaping. The names go through htmlEncode, which also
        // escapes the apostrophe, because they sit in single-quoted attributes.
        String manifest = "<MissionPackageManifest version='2'><Configuration>"
                + "<Parameter name='uid' value='" + packageUid + "'/><Parameter name='name' value='" + TextUtils.htmlEncode(packageName) + "'/>"
                + "</Configuration><Contents><Content ignore='false' zipEntry='" + TextUtils.htmlEncode(image.getName()) + "'/></Contents></MissionPackageManifest>";
        // Closing the zip writes its central directory, so the file is complete only after this
        // block; a failure part-way leaves a partial file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(packageFile))) {
            zip.putNextEntry(new ZipEntry("MANIFEST/manifest.xml"));
            // The manifest has no XML declaration, so it must be UTF-8, the XML default.
            zip.write(manifest.getBytes("UTF-8"));
            zip.closeEntry();
            // The manifest's zipEntry names this entry, so both must use image.getName().
            zip.putNextEntry(new ZipEntry(image.getName()));
            // The whole picture is read into memory at once.
            zip.write(FilesKt.readBytes(image));
            zip.closeEntry();
        }
    }

    /**
     * The CoT file transfer request (b-f-t-r) that points the group's TAK clients to the uploaded
     * package, placed at the location the picture was taken.
     */
    private static String fileTransferEvent(String packageUid, String packageName, ConnectResult uploaded, Location location, UserInfo user) {
        // The same instant fills both time and start.
        Timestamp time = new Timestamp();
        Timestamp stale = time.offset(1);
        // The same 9999999 value stands in when the fix has no altitude or accuracy, and always
        // fills le.
        double altitude = location.hasAltitude() ? location.getAltitude() : 9999999.0;
        float accuracy = location.hasAccuracy() ? location.getAccuracy() : 9999999f;
        String callsign = TextUtils.htmlEncode(user.getCallsign());
        // From the upload result, the message is written as the file name, the details as both the
        // URL's last path part and the sha256, and the code as the size in bytes. Location numbers
        // use Java's default formatting.
        return "<?xml version='1.0' encoding='UTF-8' standalone='yes'?>\n<event version='2.0' uid='" + packageUid
                + "' type='b-f-t-r' time='" + time + "' start='" + time + "' stale='" + stale + "' how='h-e'>"
                + "<point lat='" + location.getLatitude() + "' lon='" + location.getLongitude() + "' hae='" + altitude
                + "' ce='" + accuracy + "' le='9999999.0'/><detail>"
                + "<fileshare filename='" + TextUtils.htmlEncode(uploaded.getMessage()) + "' senderUrl='" + LOCAL_FILE_SHARES_URL + uploaded.getDetails()
                + "' sizeInBytes='" + uploaded.getCode() + "' sha256='" + uploaded.getDetails() + "' senderUid='" + TextUtils.htmlEncode(user.getUid())
                + "' senderCallsign='" + callsign + "' name='" + TextUtils.htmlEncode(packageName) + "'/>"
                + "<contact callsign='" + callsign + "'/></detail></event>";
    }
}
