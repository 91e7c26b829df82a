/*
 * Shows the signed-in user's profile (account, nickname, gender, email, avatar, bound phone) and
 * lets the user replace the avatar. The avatar path runs from a bottom dialog to either the
 * gallery picker or the camera, then to the system crop activity, then to saveCroppedImage, which
 * re-encodes the crop, uploads it with ImageUpload and passes the returned URL to submitProfile
 * for an EditUser request. Each step is chained through startActivityForResult and the request
 * codes dispatched in onActivityResult. Other fields are edited in PersonalInfoEditActivity, and
 * its return triggers a refresh. The activity is registered on the EventBus from onCreate to
 * onDestroy, and a BIND_OK BindResult closes it.
 */
package com.brabefen.mrstudio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.ScreenUtil;
import com.brabefen.mrstudio.api2.EditUser;
import com.brabefen.mrstudio.api2.ImageUpload;
import com.brabefen.mrstudio.model.BindResult;
import com.brabefen.mrstudio.model.Login;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.widget.LiveImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Needs a signed-in session (needsLoginCheck returns true) and redraws its fields each time the
 * base class reports the session check.
 */
public class PersonalInfoActivity extends LoginCheckActivity {

    /**
     * onActivityResult tells results apart by these codes and checks resultCode only for the
     * camera and the crop, so each code must stay distinct.
     */
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_CROP = 3;
    private static final int REQUEST_EDIT = 4;
    /**
     * Points at temp.jpg in the root of external storage, the same file as cameraTempFile, so the
     * crop output overwrites the camera capture it was made from.
     */
    private static final String TEMP_IMAGE_URI = "file:///" + Environment.getExternalStorageDirectory().getPath()
            + "/temp.jpg";
    private ImageView backButton;
    private TextView editButton;
    private RelativeLayout headerLayout;
    private LiveImageView headerImage;
    private TextView accountText;
    private TextView nicknameText;
    private TextView genderText;
    private TextView emailText;
    private TextView bindPhoneText;
    private Dialog headerDialog;
    /**
     * Given a timestamped path in the public Pictures directory when the camera option is picked;
     * saveCroppedResult deletes that file if it exists.
     */
    private File pictureFile;
    private Uri cropOutputUri = Uri.parse(TEMP_IMAGE_URI);
    /**
     * The camera writes its full-size photo here, and this file is later handed to the crop
     * activity as its input.
     */
    private File cameraTempFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), "temp.jpg");
    /**
     * Both task references are kept so that finish can cancel whichever request is still pending.
     */
    private ImageUpload fileUploadTask;
    private EditUser profileUploadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the layout is built and unregistered in onDestroy, so bindPhoneOk can
        // close this screen while it is alive.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_personal_info);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        editButton = (TextView) findViewById(R.id.tv_edit);
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        headerImage = (LiveImageView) findViewById(R.id.iv_header);
        // The 100 by 100 request size and the 50 radius on each axis are paired, so the radius is
        // half of each side.
        headerImage.setRequestSize(100, 100);
        headerImage.setDefaultImageResId(R.drawable.ic_header_default);
        headerImage.setRadius(50.0F, 50.0F);
        accountText = (TextView) findViewById(R.id.tv_account);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        genderText = (TextView) findViewById(R.id.tv_gender);
        emailText = (TextView) findViewById(R.id.tv_email);
        bindPhoneText = (TextView) findViewById(R.id.tv_bind_phone);
        setupBackClick();
        setupEditClick();
        setupHeaderClick();
        // Runs after every listener is attached, so the fields are filled from the cached User as
        // soon as the screen opens.
        refreshUserInfo();
    }

    /**
     * Fills every field from the saved Login and the in-memory User; it is called at start-up,
     * after the edit screen returns and after the session check. Login type 0 shows the user name
     * and types 1 to 3 show a fixed platform label. Any other type leaves the account text
     * unchanged. Gender 1 shows the male label and every other value shows female, so 0 and 2
     * display the same. A null mobile shows the "unbound" label.
     */
    private void refreshUserInfo() {
        Login login = Login.load(getApplicationContext());
        User user = User.getCurrent();
        int loginType = login.getType();
        if (loginType == 0) {
            accountText.setText(user.getUserName());
        } else if (loginType == 1) {
            accountText.setText("微信");
        } else if (loginType == 2) {
            accountText.setText("QQ");
        } else if (loginType == 3) {
            accountText.setText("微博");
        }
        nicknameText.setText(user.getNickName());
        if (user.getGender() == 1) {
            genderText.setText("男");
        } else {
            genderText.setText("女");
        }
        emailText.setText(user.getEmail());
        headerImage.setImageUrl(user.getHeaderUrl());
        bindPhoneText.setText(user.getMobile() == null ? "未绑定" : user.getMobile());
    }

    private void setupHeaderClick() {
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built only on the first tap and then reused, so the option
                // listeners are attached exactly once.
                if (headerDialog == null) {
                    headerDialog = new Dialog(PersonalInfoActivity.this);
                    headerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    headerDialog.setContentView(R.layout.dialog_header_select);
                    Window window = headerDialog.getWindow();
                    window.setWindowAnimations(R.style.style_anim_translate_duration300);
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    WindowManager.LayoutParams params = window.getAttributes();
                    // Anchors the dialog to the bottom of the screen; together with the translate
                    // animation and the transparent background it behaves as a bottom sheet.
                    params.gravity = Gravity.BOTTOM;
                    setupGalleryOption();
                    setupCameraOption();
                }
                headerDialog.show();
            }
        });
    }

    private void setupGalleryOption() {
        headerDialog.findViewById(R.id.tv_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked image comes back as data.getData() under REQUEST_GALLERY and goes
                // straight to startCrop.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_GALLERY);
                headerDialog.dismiss();
            }
        });
    }

    private void setupCameraOption() {
        headerDialog.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this timestamped path is prepared here; the camera itself is told to write
                // to cameraTempFile.
                pictureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        createImageFileName());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT set, the photo is written to the file and the returned Intent
                // may be null, which is why the camera branch of onActivityResult checks only
                // resultCode.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraTempFile));
                startActivityForResult(intent, REQUEST_CAMERA);
                headerDialog.dismiss();
            }
        });
    }

    private void setupBackClick() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setupEditClick() {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonalInfoActivity.this, PersonalInfoEditActivity.class);
                // The edit screen is started for a result so that onActivityResult can redraw the
                // fields when it closes, whatever its result code.
                startActivityForResult(intent, REQUEST_EDIT);
            }
        });
    }

    /**
     * Asks the crop activity to return the bitmap inline ("return-data" true) in the "data" extra,
     * which is the form saveCroppedResult reads. The square side is 100 dp in pixels; for example,
     * a density of 3.0 gives a 300 by 300 crop.
     */
    private void cropImage(Uri headerFileUri) {
        int headerSize = (int) (ScreenUtil.getDensity(this) * 100);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(headerFileUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", headerSize);
        intent.putExtra("outputY", headerSize);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CROP);
        Log.i("ddddd", "headerProcess: " + intent.toString());
    }

    /**
     * 裁剪图片方法实现
     */
    public void startCrop(Uri uri) {
        // Square output of 100 dp in pixels; a density of 2.0 gives 200, and the fractional part
        // of the product is truncated by the cast.
        int headerSize = (int) (ScreenUtil.getDensity(this) * 100);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", headerSize);
        intent.putExtra("outputY", headerSize);
        intent.putExtra("scale", true);
        // The bitmap is not returned inline; the crop is written as JPEG to cropOutputUri, which
        // is why REQUEST_CROP reads the image from that URI rather than from the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Reads the cropped bitmap from the result's "data" extra and writes it as a quality-100 JPEG
     * under cache/images with a timestamped name. It then uploads that file. The pictureFile
     * cleanup runs first, even when the result carries no extras and the method returns early.
     */
    private void saveCroppedResult(Intent data) {
        if (pictureFile != null && pictureFile.exists()) {
            pictureFile.delete();
        }
        if (data == null || data.getExtras() == null) {
            return;
        }
        Bitmap bitmap = data.getExtras().getParcelable("data");
        if (bitmap != null) {
            try {
                File file = new File(getCacheDir().getPath() + "/images", createImageFileName());
                BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.close();
                // A non-null URL is sent to the server as the new avatar; a null URL or an error
                // deletes the local file and shows a toast.
                fileUploadTask = new ImageUpload(file) {
                    @Override
                    protected void onUploaded(String url) {
                        if (url != null) {
                            User user = User.getCurrent();
                            User bruser = new User();
                            bruser.setEmail(user.getEmail());
                            bruser.setGender(user.getGender());
                            bruser.setHeaderUrl(url);
                            bruser.setUserId(user.getUserId());
                            bruser.setNickName(user.getNickName());
                            bruser.setMobile(user.getMobile());
                            submitProfile(bruser);
                        } else {
                            file.delete();
                            Toast.makeText(PersonalInfoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onError(String reason) {
                        file.delete();
                        Toast.makeText(PersonalInfoActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                };
                fileUploadTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the image at the given URI, re-encodes it at JPEG quality 100 into cache/images and
     * uploads it. The input stream is closed in a finally block before the output is written. If
     * decodeStream returns null, compress throws, and the catch block ends the method without
     * starting an upload.
     */
    private void saveCroppedImage(Uri uriFrameCamera) {
        if (uriFrameCamera == null) {
            return;
        }
        try {
            File file = new File(getCacheDir().getPath() + "/images", createImageFileName());
            // Creates the cache/images directory if needed, since FileOutputStream cannot create
            // missing parents.
            file.getParentFile().mkdirs();
            InputStream input = getContentResolver().openInputStream(uriFrameCamera);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
            BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();
            // The success toast appears as soon as the file URL arrives, before submitProfile
            // knows whether the profile update succeeded.
            fileUploadTask = new ImageUpload(file) {
                @Override
                protected void onUploaded(String url) {
                    if (url != null) {
                        User user = User.getCurrent();
                        // Sends a fresh User carrying the current fields plus the new URL, so the
                        // cached current user keeps its old avatar until the server accepts the
                        // change in submitProfile.
                        User bruser = new User();
                        bruser.setEmail(user.getEmail());
                        bruser.setGender(user.getGender());
                        bruser.setHeaderUrl(url);
                        bruser.setUserId(user.getUserId());
                        bruser.setNickName(user.getNickName());
                        bruser.setMobile(user.getMobile());
                        submitProfile(bruser);
                        Log.i("dddd", " url: " + url);
                        Toast.makeText(PersonalInfoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    } else {
                        file.delete();
                        Log.i("dddd", " url 11111: " + url);
                        Toast.makeText(PersonalInfoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                protected void onError(String reason) {
                    Log.i("dddd", " onFailed: " + reason);
                    file.delete();
                    Toast.makeText(PersonalInfoActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            };
            fileUploadTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the given user through EditUser. When the server accepts it, only the header URL is
     * copied into the cached current user and reloaded into the avatar view; the other fields sent
     * are not applied locally.
     */
    private void submitProfile(final User user) {
        profileUploadTask = new EditUser(user) {
            @Override
            protected void onUserEdited(boolean ok, String message) {
                if (ok) {
                    User.getCurrent().setHeaderUrl(user.getHeaderUrl());
                    headerImage.setImageUrl(user.getHeaderUrl());
                } else {
                    Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onError(String reason) {
                Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        };
        profileUploadTask.execute();
    }

    /**
     * Builds a name of the form IMG_ followed by year_month_day_hour_minute_second, plus ".png";
     * the quotes keep IMG_ literal. The name changes only once per second, so two images created
     * in the same second get the same name.
     */
    private String createImageFileName() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG_'yyyy_MM_dd_HH_mm_ss");
        return dateFormat.format(date) + ".png";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("ddddd", " requestCode :" + requestCode + "  resultCode: " + resultCode + "  Data：" + data);

        if (requestCode == REQUEST_GALLERY) {
            Log.i("dddd", " REQUEST_GALLERY data: " + data);
            if (data != null) {
                startCrop(data.getData());
            }
        } else if (requestCode == REQUEST_CAMERA) {
            Log.i("dddd", "REQUEST_CAMERA  data: " + data);
            if (resultCode == RESULT_OK) {
                startCrop(Uri.fromFile(cameraTempFile));
            }
        } else if (requestCode == REQUEST_CROP) {
            Log.i("dddd", "REQUEST_CUT data: " + data);
            if (resultCode == RESULT_OK && data != null) {
                saveCroppedImage(cropOutputUri);
            }
        } else if (requestCode == REQUEST_EDIT) {
            Log.i("dddd", "REQUEST_EDIT  data: " + data);
            refreshUserInfo();
        }
    }

    @Override
    public void finish() {
        // Any pending upload or profile request is cancelled before closing. RESULT_OK is set on
        // every exit, including the back button and a BIND_OK event.
        if (fileUploadTask != null) {
            fileUploadTask.cancel();
        }
        if (profileUploadTask != null) {
            profileUploadTask.cancel();
        }
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onSessionChecked() {
        refreshUserInfo();
    }

    @Override
    protected boolean needsLoginCheck() {
        return true;
    }

    /**
     * 判断是否有某项权限
     */
    public static boolean hasPermission(Context context, String string_permission) {
        // flag starts true, so below API 23, where permissions are granted at install, the method
        // always reports true. If the package lookup fails, targetSdkVersion stays 0 and the
        // PermissionChecker branch is taken. For apps targeting below 23, PermissionChecker also
        // takes app-op restrictions into account.
        boolean flag = true;
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= 23) {//6.0及以上
            if (targetSdkVersion >= 23) {
                flag = context.checkSelfPermission(string_permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                flag = PermissionChecker.checkSelfPermission(context, string_permission) == PackageManager.PERMISSION_GRANTED;
            }
        }

        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus holds no reference after the
        // activity is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Calling equals on the constant means a null code simply does
     * nothing, and a BIND_OK result closes this screen through finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bindPhoneOk(BindResult bindResult) {
        if ("BIND_OK".equals(bindResult.getCode())) {
            this.finish();
        }
    }
}
