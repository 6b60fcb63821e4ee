/*
 * Shows five file-category tiles with a banner ad, makes sure storage access is granted, and hands
 * the chosen categories to the host activity. The host, captured in onAttach, is expected to
 * implement PageChangeListener and CollectRequiredDataListener: it gets collectRequiredData once
 * access is settled, and onPageChanged(1, list) when a tile is tapped. onActivityCreated tags each
 * tile with its index as a string, attaches the shared ButtonClick, and starts getPermissions
 * unless data was already collected. Access is checked by Android version: all-files access
 * through a settings screen on Android 11 and above, runtime read and write storage permissions
 * below it. About one tap in five first tries an interstitial and, when requestNewInterstitial
 * returns true, defers navigation until that ad is dismissed.
 */
package com.zenderex.onefivexduplicatexapp.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.zenderex.onefivexduplicatexapp.Constant;
import com.zenderex.onefivexduplicatexapp.R;
import com.zenderex.onefivexduplicatexapp.listeners.CollectRequiredDataListener;
import com.zenderex.onefivexduplicatexapp.listeners.PageChangeListener;
import com.zenderex.onefivexduplicatexapp.share.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class DashboardFileFragment extends Fragment {
    /**
     * Requested together under code 1; hasPermissions needs every entry granted, so having read
     * access alone still counts as missing.
     */
    public String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Filled by findViews inside onCreateView and used in onActivityCreated, so they are null
     * before the view exists.
     */
    public LinearLayout documentLayout, audiosLayout, videosLayout, imagesLayout,allFilesLayout;
    /**
     * Set in onAttach only when the host context implements PageChangeListener; it stays null
     * otherwise, which is why the click paths and getPermissions check it before use.
     */
    private PageChangeListener pageChangeListener;
    /**
     * The context of the host, kept once it implements both listeners.
     */
    public Context con;
    /**
     * Cast right after pageChangeListener in the same try, so it is set only when the host
     * implements both listeners.
     */
    private CollectRequiredDataListener collectDataListener;
    /**
     * Holds the dialog built by show_alert so AppSettingsClickListener can dismiss it after
     * opening settings; each show_alert call replaces it.
     */
    public AlertDialog alertDialog;


    /**
     * One instance serves all five tiles; which tile was tapped is read from the view's tag, not
     * from the listener.
     */
    public View.OnClickListener buttonClickListener = new ButtonClick();

    /**
     * Set true once collectRequiredData has been sent. onActivityCreated checks it, so a rebuilt
     * view of the same fragment instance does not rerun the permission flow; nothing here resets
     * it.
     */
    private boolean isRequiredDataCollected = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_main, container, false);
        View parentView = view.findViewById(R.id.parentLayout);
        // Setting a listener, even null, makes the root clickable, so taps on empty space are
        // consumed here instead of reaching views beneath.
        parentView.setOnClickListener(null);

        // findViews must run before onActivityCreated tags the tiles, and addBanner needs the
        // inflated layout to find its container.
        findViews(view);
        initViews(view);

        return view;

    }

    private  void findViews(View view) {
        documentLayout = view.findViewById(R.id.document);
        audiosLayout = view.findViewById(R.id.audios);
        videosLayout = view.findViewById(R.id.videos);
        imagesLayout = view.findViewById(R.id.images);
        allFilesLayout = view.findViewById(R.id.allfiles);
    }

    private void initViews(View view) {
        addBanner(view);
    }


    /**
     * Two meanings by version: on Android 11+ only all-files access counts; below it only
     * WRITE_EXTERNAL_STORAGE is checked, and READ is not looked at.
     */
    private boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//Android is 11 (R) or above
            return Environment.isExternalStorageManager();
        } else {
            //Below android 11
            int write = getActivity().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return  write == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Turns a tile tap into a category list and passes it to the host with onPageChanged(1, list),
     * after making sure storage access is in place; missing access restarts getPermissions instead
     * of navigating.
     */
    public class ButtonClick implements View.OnClickListener {


        @Override
        public void onClick(View view) {

            // nextInt(5) yields 0 to 4, so about one tap in five takes the interstitial path; the
            // other four go straight to the last else branch.
            if(new Random().nextInt(5) == 0)
            {
                // Only when this returns true is the callback set and the navigation moved into
                // onAdDismissedFullScreenContent; a false result runs the same checks right away.
                if(MainApplication.getInstance().requestNewInterstitial(requireActivity()))
                {
                    MainApplication.getInstance().mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                        @Override
                        public void onAdClicked() {

                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clears the shared interstitial reference before asking the
                            // application to load ads again, so it no longer holds the dismissed
                            // ad.
                            MainApplication.getInstance().mInterstitialAd = null;
                            MainApplication.getInstance().LoadAds();

                            // The tapped view is captured from onClick, so its tag is read only
                            // after the ad closes; tags are "0" to "4" from onActivityCreated.
                            String requestCode = (String) view.getTag();
                            ArrayList mimeTypeList;

                            // Below Android 6 permissions are granted at install time, so only the
                            // category list and the listener are checked.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                //Less Marshmallow
                                mimeTypeList = getSelectedItemsToScanfiles(Integer.valueOf(requestCode));

                                if (mimeTypeList.size() == 0) {
                                    Toast.makeText(getContext(), "Please Select Any Option to Start Scanning", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                if (getPageChangeListener() == null)
                                    return;
                            } else {
                                //Marshmallow
                                if (!hasPermissions(getContext(), storagePermissions) && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isStoragePermissionGranted())) {
                                    triggerPermissionRequest();
                                    return;
                                }
                                mimeTypeList = getSelectedItemsToScanfiles(Integer.valueOf(requestCode));

                                if (mimeTypeList.size() == 0) {
                                    Toast.makeText(getContext(), "Please Select Any Option to Start Scanning", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                if (getPageChangeListener() == null)
                                    return;
                            }
                            // Reached only after the list and the listener have passed their
                            // checks on either version branch.
                            getPageChangeListener().onPageChanged(1,mimeTypeList);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                        }

                        @Override
                        public void onAdImpression() {

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {

                        }
                    });
                }else{
                    // Same checks as the dismissal callback, run immediately because no
                    // interstitial handles this tap.
                    String requestCode = (String) view.getTag();
                    ArrayList mimeTypeList;

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        //Less Marshmallow
                        mimeTypeList = getSelectedItemsToScanfiles(Integer.valueOf(requestCode));

                        if (mimeTypeList.size() == 0) {
                            Toast.makeText(getContext(), "Please Select Any Option to Start Scanning", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (getPageChangeListener() == null)
                            return;
                        getPageChangeListener().onPageChanged(1,mimeTypeList);
                    } else {
                        //Marshmallow
                        if (hasPermissions(getContext(), storagePermissions) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isStoragePermissionGranted())) {
                            mimeTypeList = getSelectedItemsToScanfiles(Integer.valueOf(requestCode));
                            if (mimeTypeList.size() == 0) {
                                Toast.makeText(getContext(), "Please Select Any Option to Start Scanning", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (getPageChangeListener() == null)
                                return;
                            getPageChangeListener().onPageChanged(1,mimeTypeList);
                        }else{
                            triggerPermissionRequest();
                        }
                    }
                }
            }
            else{
                String requestCode = (String) view.getTag();
                ArrayList mimeTypeList;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    //Less Marshmallow
                    mimeTypeList = getSelectedItemsToScanfiles(Integer.valueOf(requestCode));

                    if (mimeTypeList.size() == 0) {
                        Toast.makeText(getContext(), "Please Select Any Option to Start Scanning", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (getPageChangeListener() == null)
                        return;
                    getPageChangeListener().onPageChanged(1,mimeTypeList);
                } else {
                    //Marshmallow
                    if (hasPermissions(getContext(), storagePermissions)) {
                        mimeTypeList = getSelectedItemsToScanfiles(Integer.valueOf(requestCode));
                        if (mimeTypeList.size() == 0) {
                            Toast.makeText(getContext(), "Please Select Any Option to Start Scanning", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (getPageChangeListener() == null)
                            return;
                        getPageChangeListener().onPageChanged(1,mimeTypeList);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isStoragePermissionGranted()) {
                        mimeTypeList = getSelectedItemsToScanfiles(Integer.valueOf(requestCode));
                        if (mimeTypeList.size() == 0) {
                            Toast.makeText(getContext(), "Please Select Any Option to Start Scanning", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (getPageChangeListener() == null)
                            return;
                        getPageChangeListener().onPageChanged(1,mimeTypeList);
                    }
                    else {
                        // Neither form of access is held, so the permission flow restarts and the
                        // user has to tap the tile again afterwards.
                        triggerPermissionRequest();
                    }
                }
            }
        }
    }

    /**
     * Returns true below Android 6, for a null context or array, and for an empty array; false as
     * soon as any entry is not granted. Example: read granted and write denied gives false.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    public  void updateDashboardContent(HashMap<String, ArrayList<File>> listHashMap){
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts share one try: if the host lacks PageChangeListener none of the three fields
        // is set; if it lacks only CollectRequiredDataListener, pageChangeListener is kept and the
        // other two stay null. The exception is swallowed, so attaching does not fail here.
        try {
            pageChangeListener = (PageChangeListener) context;
            collectDataListener = (CollectRequiredDataListener) context;
            con = context;
        } catch (ClassCastException e) {
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the visible case acts; nothing changes when the page is hidden.
        if (isVisibleToUser) {
            if (pageChangeListener != null)
                pageChangeListener.hideToolbar(false);//Toolbar should be  visible
        }
    }

    /**
     * Drives the start-up permission flow and, once access is settled, marks data collected and
     * calls collectRequiredData on the host.
     */
    private void getPermissions() {
        // Runs first and may open the all-files settings screen (Android 11+) or issue a runtime
        // request with code 1. Below Android 11 that request is the only one: a second at once
        // would be cancelled with an empty result.
        if (!isStoragePermissionGranted()) {
            requestStoragePermission();
            // On Android 11+ this falls through: all-files access is still not granted, so the
            // check below also issues the runtime request with code 1.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
                return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Marshmallow
                // On Android 11+ with all-files access already granted, the runtime permission check is skipped
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !isStoragePermissionGranted()) {
                    if (!isPermission(getContext(), storagePermissions)) {
                        // The fragment's own requestPermissions delivers the answer to this
                        // fragment's onRequestPermissionsResult under code 1.
                        requestPermissions(storagePermissions, 1);
                        return;
                    }
                    // A missing host listener stops the flow before data is marked collected, so
                    // the next onActivityCreated tries again.
                    if (pageChangeListener == null)
                        return;
                }
                // Reached with access settled: on Android 11+ through all-files access, otherwise
                // with both runtime permissions granted.
                isRequiredDataCollected = true;
                collectDataListener.collectRequiredData();
        } else {
            //Less Marshmallow
            if (pageChangeListener == null)
                return;
            isRequiredDataCollected = true;
            collectDataListener.collectRequiredData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tags are strings because onClick parses them with Integer.valueOf; index 4 is expanded
        // to all four categories by getSelectedItemsToScanfiles.
        documentLayout.setTag(Integer.toString(0));
        audiosLayout.setTag(Integer.toString(1));
        videosLayout.setTag(Integer.toString(2));
        imagesLayout.setTag(Integer.toString(3));
        allFilesLayout.setTag(Integer.toString(4));

        // Listen for dashboard opt button click
        documentLayout.setOnClickListener(buttonClickListener);
        audiosLayout.setOnClickListener(buttonClickListener);
        videosLayout.setOnClickListener(buttonClickListener);
        imagesLayout.setOnClickListener(buttonClickListener);
        allFilesLayout.setOnClickListener(buttonClickListener);

        // Runs after the tiles are wired, so they already have their listeners while a permission
        // request is pending.
        if (!isRequiredDataCollected)
            getPermissions();
    }

    public class AppSettingsClickListener implements DialogInterface.OnClickListener {



        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Opens this app's system details page, where permissions can be switched on by hand,
            // then closes the dialog that launched it.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 1005);//1005 is just a request code
            alertDialog.dismiss();
        }
    }




    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 1 is handled, the code used by getPermissions and requestStoragePermission.
        if (requestCode != 1)
            return;

        boolean askPermissionAgain = false;//True once a denied permission can still be asked for

        // grantResults runs parallel to permissions, so the same index reads each permission's
        // outcome.
        for (int indexOfPermission = 0; indexOfPermission < permissions.length; indexOfPermission++) {
            String permission = permissions[indexOfPermission];

            if (grantResults[indexOfPermission] == PackageManager.PERMISSION_DENIED) {
                boolean showRationale = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // After a denial this is false when the user chose not to be asked again or
                    // policy blocks the request, so only app settings can change it.
                    showRationale = shouldShowRequestPermissionRationale(permission);
                }
                if (!showRationale) {
                    //Show Dialog to Enable Permission Manually through the app settings
                    show_alert();
                    // If no earlier permission in this result can still be asked for, the dialog
                    // shows and the request is sent again at once; otherwise the host is told to
                    // collect data despite the denial. Example: read denied with rationale, then
                    // write denied without, sets the flag on read, so write ends in
                    // collectRequiredData.
                    if (!askPermissionAgain) {
                        ActivityCompat.requestPermissions(getActivity(), storagePermissions, 1);
                        return;
                    }
                    isRequiredDataCollected = true;
                    collectDataListener.collectRequiredData();
                    return;
                }
                askPermissionAgain = true;
            }
        }
        // The flag is false here only when every permission was granted, so data is collected;
        // otherwise a denial that can still be asked for repeats the request.
        if (!askPermissionAgain) {
            isRequiredDataCollected = true;
            collectDataListener.collectRequiredData();
            return;
        }
        ActivityCompat.requestPermissions(getActivity(), storagePermissions, 1);


    }

    /**
     * Same rule as hasPermissions: true below Android 6, on null input, or when every entry is
     * granted.
     */
    private static boolean isPermission(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void show_alert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());//initialize AlertDialog.Builder
        String message = "This application requires permission. Please ensure that this is enabled in settings, then press the back button to continue ";
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new AppSettingsClickListener());//Opens the app settings
        // builder.show() creates and displays the dialog in one call; its result is kept so the OK
        // handler can dismiss it.
        alertDialog = builder.show();
    }


    /**
     * Maps a tile index to category indexes: 4 becomes [0, 1, 2, 3], any other value becomes a
     * one-item list, for example 2 gives [2].
     */
    private ArrayList<Integer> getSelectedItemsToScanfiles(int requestCode) {
        ArrayList<Integer> mimetypeList = new ArrayList<>();

        if (requestCode == 4) {
            mimetypeList.add(0);
            mimetypeList.add(1);
            mimetypeList.add(2);
            mimetypeList.add(3);
        } else {
            mimetypeList.add(requestCode);
        }

        return mimetypeList;
    }

    /**
     * On Android 11+ opens the all-files access screen for this package; if that intent cannot be
     * started, the general all-files access screen opens instead. Below Android 11 it asks for
     * read and write at runtime. Each path uses code 1.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package: URI points the settings screen at this app alone.
                intent.setData(Uri.parse(String.format("package:%s",getActivity().getApplicationContext().getPackageName())));
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, 1);
            }
        }else{
            ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public PageChangeListener getPageChangeListener() {
        return pageChangeListener;
    }

    private void triggerPermissionRequest() {
        getPermissions();
    }

    public void addBanner(View view) {
        AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.BANNER);
        View layoutViewAdd = view.findViewById(R.id.layoutViewAdd);
        // The AdView is built in code and added to the layoutViewAdd container, which must be a
        // LinearLayout for the cast to succeed.
        adView.setAdUnitId(Constant.bannerId);
        ((LinearLayout) layoutViewAdd).addView(adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // Container visibility follows the ad result: VISIBLE once loaded, GONE on failure so an
        // empty slot takes no layout space.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Hide the banner container when the ad request fails.
                super.onAdFailedToLoad(loadAdError);
                layoutViewAdd.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layoutViewAdd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

}
