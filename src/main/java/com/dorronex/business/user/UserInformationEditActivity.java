/*
 * Lets the signed-in user edit their profile: avatar, nickname, sex, age bracket, industry and
 * company. onCreate wires the views and fetches the profile, and populateViews fills the fields,
 * builds label-to-code maps and creates the three pickers from the server's option lists. Each
 * edit is collected in editedValues under the request field name it is posted with. A camera or
 * gallery image is downsampled, rewritten into the cache, shown and uploaded, and the returned
 * path is stored as another edit. Saving waits for any upload, compares the edits with the loaded
 * profile, and posts the whole map only if something differs; otherwise it just closes.
 */
package com.dorronex.business.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.joooonho.SelectableRoundedImageView;
import com.dorronex.R;
import com.dorronex.business.account.model.User;
import com.dorronex.business.user.model.AvaterUploadResponseModel;
import com.dorronex.business.user.model.UserAgeInformationModel;
import com.dorronex.business.user.model.UserBusinessInformationModel;
import com.dorronex.business.user.model.UserInformationModel;
import com.dorronex.config.BaseActivity;
import com.dorronex.network.HttpClient;
import com.dorronex.network.ResponseCallback;
import com.dorronex.util.CommonUtils;
import com.dorronex.util.DisplayHelper;
import com.dorronex.widget.item.ItemWithoutImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class UserInformationEditActivity extends BaseActivity
    implements View.OnClickListener, ItemWithoutImageView.ChangeListener {

    /**
     * Rebuilt on each avatar tap; the popup's own buttons dismiss it through this field.
     */
    private PopupWindow popupWindow;

    /**
     * True from the start of an upload until either callback runs; the save button refuses to
     * submit while it is set, so an avatar path is never left out of the request.
     */
    private boolean uploadingAvatar;

    /**
     * Set by createImageFile before the camera is launched and read back in onActivityResult when
     * the camera result arrives.
     */
    private File imageFile;
    private final int requestCodeCamera = 1;
    private final int requestCodeAlbum = 2;
    /**
     * Shares the value 1 with requestCodeCamera without conflict, because permission results and
     * activity results arrive through separate callbacks.
     */
    private final int requestCodePermission = 1;

    /**
     * Request body for the save call, keyed by server field names: name, company, imageHref, sex,
     * ageCode, industryCode, plus id added on submit. Keys appear only once something sets them.
     */
    private final HashMap<String, Object> editedValues = new HashMap<>();
    /**
     * Maps an age label shown in the picker to its server code; filled in populateViews. A label
     * that appears twice keeps the code of its last occurrence.
     */
    private final HashMap<String, Object> ageCodes = new HashMap<>();
    /**
     * Same label-to-code mapping as ageCodes, for industries.
     */
    private final HashMap<String, Object> businessCodes = new HashMap<>();

    /**
     * Null until the profile has loaded, which is why onClick checks each picker before showing
     * it.
     */
    private OptionsPickerView<String> sexPickerView;
    private OptionsPickerView<String> agePickerView;
    private OptionsPickerView<String> businessPickerView;

    private final HttpClient apiClient = HttpClient.getInstance();

    private UserInformationModel currentUserInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_information_edit);

        // Listeners are attached here, before any data arrives, so the texts set later by
        // populateViews also reach onInputChanged.
        initViews();

        allowFileUriExposure();

        loadUserInformation();
    }

    // Installs an empty VM policy so file:// URIs can be handed to the camera app
    private void allowFileUriExposure() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first requested permission is checked; on a grant the capture is retried from
        // the start.
        if (requestCode == requestCodePermission && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    private void takePhoto() {
        // On Android 6.0 and later the camera permission is requested at runtime;
        // onRequestPermissionsResult calls back into this method once it is granted.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{"android.permission.CAMERA"}, requestCodePermission);
        } else {
            createImageFile();
            // createImageFile swallows failures, so a missing file here means the output could not
            // be created, and no camera is started.
            if (!imageFile.exists()) {
                return;
            }
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The camera writes the full-size photo into imageFile rather than returning a
            // thumbnail in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            startActivityForResult(intent, requestCodeCamera);
        }
    }

    private void pickFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Opens a picker over the shared image collection; the chosen item's content URI comes
        // back in onActivityResult.
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestCodeAlbum);
    }

    private void createImageFile() {
        // The millisecond timestamp gives each capture its own name in the root of external
        // storage.
        imageFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        try {
            imageFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getPathFromUri(Uri contentUri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null);
        // Only the first row of the result is read; no row or no such column gives null.
        try {
            boolean hasRow = cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            return hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Downsamples the image, re-encodes it and returns the file to upload.
     */
    private File compressAndSaveImage(File originalImageFile) {
        String originalPath = originalImageFile.getPath();
        Bitmap bitmap = decodeSampledBitmap(originalPath);
        // The output goes to the app's cache under the same name, so the source file (a gallery
        // photo, say) is left as it is. Any exception, including a null bitmap from a failed
        // decode, returns the original File object.
        File compressedImageFile = new File(getCacheDir(), originalImageFile.getName());
        try {
            if (!compressedImageFile.exists()) {
                compressedImageFile.getParentFile().mkdirs();
            } else {
                compressedImageFile.delete();
            }
            FileOutputStream compressedImageOutputStream = new FileOutputStream(compressedImageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, compressedImageOutputStream);
            compressedImageOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return originalImageFile;
        }

        return compressedImageFile;
    }

    /**
     * Picks a decode divisor from the smaller of the two rounded ratios, so neither side shrinks
     * much below the target. Example: a 3000x4000 image against 480x800 gives round(4000/800)=5
     * and round(3000/480)=6, so 5, decoding to about 600x800. A side far below its target can
     * round to 0, which BitmapFactory treats the same as 1.
     */
    private int calculateSampleSize(BitmapFactory.Options bitmapOptions,
                                    int reqWidth, int reqHeight) {
        int imageWidth = bitmapOptions.outWidth;
        int imageHeight = bitmapOptions.outHeight;
        int inSampleSize = 1;

        // Images already within both bounds keep 1, meaning full resolution.
        if (imageHeight > reqHeight || imageWidth > reqWidth) {
            final int heightRatio = Math.round((float) imageHeight / (float) reqHeight);
            final int widthRatio = Math.round((float) imageWidth / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    private Bitmap decodeSampledBitmap(String originalImagePath) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // The first pass reads only the dimensions into the options, without allocating pixels.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originalImagePath, bitmapOptions);

        final int IMAGE_WIDTH = 480;
        final int IMAGE_HEIGHT = 800;
        bitmapOptions.inSampleSize = calculateSampleSize(bitmapOptions, IMAGE_WIDTH, IMAGE_HEIGHT);

        // The second pass decodes the pixels at the reduced size; it returns null if the file
        // cannot be decoded.
        bitmapOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(originalImagePath, bitmapOptions);
    }

    @Override
    public void onInputChanged(ItemWithoutImageView view) {
        // Both text rows report here, so the sender is told apart by comparing it with each row's
        // view.
        if (view.equals(findViewById(R.id.user_information_edit_nickname_view))) {
            editedValues.put("name", view.getEditText());
        } else if (view.equals(findViewById(R.id.user_information_edit_company_view))) {
            editedValues.put("company", view.getEditText());
        }
    }

    /**
     * Uploads the file asynchronously; on success the server's path becomes the imageHref edit for
     * the next save.
     */
    public final void uploadAvatar(File avatarFile) {
        uploadingAvatar = true;
        apiClient.upload(
            "/common/fileUpload?format=jpg,png,jpeg&maxSize=10&dirName=UserAvatar",
            avatarFile,
            null,
            new ResponseCallback<AvaterUploadResponseModel>(AvaterUploadResponseModel.class) {
                @Override
                public void onSuccess(AvaterUploadResponseModel avatarUploadResponse, int statusCode) {
                    uploadingAvatar = false;
                    // A null body still clears the flag but records no path, so the new avatar is
                    // then not part of the save.
                    if (avatarUploadResponse != null) {
                        editedValues.put("imageHref", avatarUploadResponse.getPath());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    uploadingAvatar = false;
                    Toast.makeText(UserInformationEditActivity.this,
                        errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        );
    }

    public final void initPickers(ArrayList<String> ageInformation, ArrayList<String> businessInformation) {
        // Index 0 is stored as sex 1 and any other index as 2, the same codes populateViews turns
        // back into these labels.
        final List<String> sexList = Arrays.asList("男", "女");

        sexPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                if (options1 == 0) {
                    editedValues.put("sex", 1);
                } else {
                    editedValues.put("sex", 2);
                }
                ((ItemWithoutImageView) findViewById(R.id.user_information_edit_sex_view))
                        .setEditText(sexList.get(options1));
            }
        }).build();
        sexPickerView.setPicker(sexList);

        agePickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The picker index maps back to a label, and the label maps to its code through
                // ageCodes. A label without a code becomes the string "null".
                String age = ageInformation.get(options1);
                editedValues.put("ageCode", String.valueOf(ageCodes.get(age)));
                ((ItemWithoutImageView) findViewById(R.id.user_information_edit_age_view))
                    .setEditText(age);
            }
        }).build();
        agePickerView.setPicker(ageInformation);

        businessPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Same label-to-code lookup as the age picker, through businessCodes.
                String business = businessInformation.get(options1);
                editedValues.put("industryCode", String.valueOf(businessCodes.get(business)));
                ((ItemWithoutImageView) findViewById(R.id.user_information_edit_business_view))
                    .setEditText(business);
            }
        }).build();
        businessPickerView.setPicker(businessInformation);
    }

    private void populateViews(UserInformationModel userInformation) {
        // A path containing the server's default image shows the bundled placeholder instead of
        // loading it over the network.
        if (userInformation.getAvatarUri().contains("/images/user/default.jpg")) {
            ((SelectableRoundedImageView) findViewById(R.id.user_information_edit_avatar_imageview))
                    .setImageResource(R.mipmap.slidermenu_user_default);
        } else {
            CommonUtils.loadImage((ImageView) findViewById(R.id.user_information_edit_avatar_imageview),
                this, userInformation.getAvatarUri());
        }
        findViewById(R.id.user_information_edit_avatar_imageview).setOnClickListener(this);

        ((ItemWithoutImageView) findViewById(R.id.user_information_edit_nickname_view))
            .setEditText(userInformation.getNickname() == null ? "" : userInformation.getNickname());
        // Sex code 0 shows an empty field, 1 the first label and anything else the second.
        String sex = userInformation.getSex() == 0 ? "" :
            (userInformation.getSex() == 1 ? "男" : "女");
        ((ItemWithoutImageView) findViewById(R.id.user_information_edit_sex_view)).setEditText(sex);
        ArrayList<String> ageInformation = new ArrayList<>();
        // One pass both selects the label matching the user's current age code and collects every
        // label and its code for the picker and for ageCodes.
        for (UserAgeInformationModel ageItem : userInformation.getAgeInfomation()) {
            if (Objects.equals(userInformation.getAge(), ageItem.getCode())) {
                ((ItemWithoutImageView) findViewById(R.id.user_information_edit_age_view))
                    .setEditText(ageItem.getAge());
            }
            ageInformation.add(ageItem.getAge());
            ageCodes.put(ageItem.getAge(), ageItem.getCode());
        }
        ArrayList<String> businessInformation = new ArrayList<>();
        // Same single pass as for ages, over the industry options.
        for (UserBusinessInformationModel businessItem : userInformation.getBusinessInformation()) {
            if (Objects.equals(userInformation.getBusiness(), businessItem.getCode())) {
                ((ItemWithoutImageView) findViewById(R.id.user_information_edit_business_view))
                    .setEditText(businessItem.getBusiness());
            }
            businessInformation.add(businessItem.getBusiness());
            businessCodes.put(businessItem.getBusiness(), businessItem.getCode());
        }
        ((ItemWithoutImageView) findViewById(R.id.user_information_edit_company_view))
            .setEditText(userInformation.getCompany());
        // The texts filled in above are not the user's edits
        editedValues.remove("name");
        editedValues.remove("company");

        // Pickers are created only now because their option lists come from this response.
        initPickers(ageInformation, businessInformation);
    }

    public final void initViews() {
        findViewById(R.id.navigation_back_imageview).setOnClickListener(this);
        ((TextView) findViewById(R.id.navigation_title_textview)).setText("编辑资料");
        ((TextView) findViewById(R.id.navigation_right_action_textview)).setText("保存");
        ((TextView) findViewById(R.id.navigation_right_action_textview)).setOnClickListener(this);

        ((ItemWithoutImageView) findViewById(R.id.user_information_edit_nickname_view))
            .setListener(this);
        ((ItemWithoutImageView) findViewById(R.id.user_information_edit_company_view))
            .setListener(this);
        ((ItemWithoutImageView) findViewById(R.id.user_information_edit_sex_view))
            .setOnClickListener(this);
        ((ItemWithoutImageView) findViewById(R.id.user_information_edit_age_view))
            .setOnClickListener(this);
        ((ItemWithoutImageView) findViewById(R.id.user_information_edit_business_view))
            .setOnClickListener(this);
    }

    /**
     * Fetches the profile of the signed-in user; a null body is ignored, leaving
     * currentUserInformation null and the pickers unbuilt.
     */
    public final void loadUserInformation() {
        apiClient.get(
            "/user/initUserInfo?userId=" + User.Companion.getInstance().getId(),
            new ResponseCallback<UserInformationModel>(UserInformationModel.class) {
                @Override
                public void onSuccess(UserInformationModel userInformation, int statusCode) {
                    if (userInformation != null) {
                        currentUserInformation = userInformation;
                        populateViews(userInformation);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    Toast.makeText(UserInformationEditActivity.this,
                        errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        );
    }

    /**
     * Posts every collected edit, not only the changed ones, together with the user id; success
     * closes the screen and failure only shows the message.
     */
    public final void submitUserInformation() {
        editedValues.put("id", User.Companion.getInstance().getId());
        apiClient.post(
            "/user/updateUserAll", editedValues,
            new ResponseCallback<String>(String.class) {
                @Override
                public void onSuccess(String emptyResponse, int statusCode) {
                    Toast.makeText(UserInformationEditActivity.this,
                            "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onError(String errorMessage) {
                    Toast.makeText(UserInformationEditActivity.this,
                            errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            File avatarFile;
            // The camera result carries no path, so the file created before launch is used.
            if (requestCode == requestCodeCamera) {
                avatarFile = imageFile;
            } else if (requestCode == requestCodeAlbum && data != null) {
                // A gallery pick is turned into a file path through the media store's data column;
                // no path means nothing is shown or uploaded.
                String filePath = getPathFromUri(data.getData());
                if (filePath == null) {
                    return;
                }
                avatarFile = new File(filePath);
            } else {
                return;
            }
            // If compression fails the original file is shown and uploaded unchanged.
            avatarFile = compressAndSaveImage(avatarFile);
            // The preview appears right away, before the upload finishes.
            CommonUtils.loadImage((SelectableRoundedImageView) findViewById(R.id.user_information_edit_avatar_imageview),
                this, avatarFile);

            uploadAvatar(avatarFile);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(findViewById(R.id.navigation_back_imageview))) {
            finish(); return;
        } else if (view.equals(
            findViewById(R.id.user_information_edit_avatar_imageview))) {
            View photoSelectTypeView = LayoutInflater.from(this).inflate(
                    R.layout.popup_window_photo_selector_type, null);
            // A tap on the popup's background also closes it.
            photoSelectTypeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            photoSelectTypeView.findViewById(R.id.photo_selector_type_camera_textview)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        takePhoto();
                        popupWindow.dismiss();
                    }
                });
            photoSelectTypeView.findViewById(R.id.photo_selector_type_album_textview)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pickFromAlbum();
                        popupWindow.dismiss();
                    }
                });
            photoSelectTypeView.findViewById(R.id.photo_selector_cancel_textview)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                    }
                });
            DisplayHelper displayHelper = DisplayHelper.getInstance(this);
            int screenWidth = displayHelper.getScreenWidth();
            // The popup spans the screen width and is focusable and dismissable by outside
            // touches, so Back or a tap elsewhere closes it.
            popupWindow = new PopupWindow(photoSelectTypeView,
                    screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // Undoes the 0.7 dimming below whichever way the popup is closed.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    layoutParams.alpha = 1f;
                    getWindow().setAttributes(layoutParams);
                }
            });
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.alpha = 0.7f;
            getWindow().setAttributes(layoutParams);
            popupWindow.showAsDropDown(photoSelectTypeView);
            return;
        } else if (view.equals(
            findViewById(R.id.navigation_right_action_textview))) {
            // Blocks saving while the avatar path has not come back yet.
            if (uploadingAvatar) {
                Toast.makeText(this, "正在上传头像", Toast.LENGTH_SHORT).show();
                return;
            }
            // With no loaded information to compare with, whatever the user touched is sent
            if (currentUserInformation == null && !editedValues.isEmpty()) {
                submitUserInformation();
                return;
            }
            // Submit only when some edited value differs from the loaded information
            if (editedValues.get("name") != null &&
                !editedValues.get("name").equals(currentUserInformation.getNickname())) {
                submitUserInformation();
                return;
            }
            if (editedValues.get("company") != null &&
                !editedValues.get("company").equals(currentUserInformation.getCompany())) {
                submitUserInformation();
                return;
            }
            if (editedValues.get("imageHref") != null &&
                !editedValues.get("imageHref").equals(currentUserInformation.getAvatarUri())) {
                submitUserInformation();
                return;
            }
            // The sex is stored as an Integer by the picker and compared as a number with the
            // loaded code; any other type counts as a change.
            if (editedValues.get("sex") != null) {
                int previousSex = currentUserInformation.getSex();
                Object currentSex = editedValues.get("sex");
                if (!(currentSex instanceof Integer) || previousSex != (Integer) currentSex) {
                    submitUserInformation();
                    return;
                }
            }
            if (editedValues.get("ageCode") != null &&
                !editedValues.get("ageCode").equals(currentUserInformation.getAge())) {
                submitUserInformation();
                return;
            }
            if (editedValues.get("industryCode") != null &&
                !editedValues.get("industryCode").equals(currentUserInformation.getBusiness())) {
                submitUserInformation();
                return;
            }
            // Reached only when no edit differs from the loaded profile, so no request is sent.
            finish();
        } else if (view.equals(findViewById(R.id.user_information_edit_sex_view)) && sexPickerView != null) {
            sexPickerView.show();
        } else if (view.equals(findViewById(R.id.user_information_edit_age_view)) && agePickerView != null) {
            agePickerView.show();
        } else if (view.equals(findViewById(R.id.user_information_edit_business_view)) && businessPickerView != null) {
            businessPickerView.show();
        }
    }

}
