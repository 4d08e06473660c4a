/*
 * Runs the profile-completion screen shown after sign-up, which fills its form from the address
 * book's current contact and requires a picture, nickname, birthday, gender and occupation before
 * saving. Pickers and dialogs write the chosen values into activity fields, which
 * onSaveInstanceState and onRestoreInstanceState partly keep across recreation. Done builds a
 * fresh Contact from those fields and hands it to SaveContactTask. RegisterResultHandler then
 * copies the saved values into the current contact, persists it and opens MainActivity. When a
 * cropped picture is pending, it also starts the upload chain: UploadResultHandler, then a head
 * feed post, then HeadPicResultHandler, with addressBookDoc's integer queue holding one entry
 * while that chain runs.
 */
package com.mirilia.views.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirilia.utils.BitmapDecodeUtils;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.mirilia.activity.R;
import com.mirilia.application.AppApplication;
import com.mirilia.constant.CSConstants;
import com.mirilia.model.contacts.Contact;
import com.mirilia.model.contacts.School;
import com.mirilia.model.feed.Feed;
import com.mirilia.model.feed.UploadFileInfo;
import com.mirilia.model.jsonentity.ColorRgb;
import com.mirilia.model.location.LocationPoint;
import com.mirilia.provider.AccountDBService;
import com.mirilia.provider.ContactDbService;
import com.mirilia.provider.DBContact;
import com.mirilia.provider.DBServicePushTimesTamp;
import com.mirilia.provider.HeadPicDbService;
import com.mirilia.provider.LocationDbService;
import com.mirilia.provider.SchoolDBService;
import com.mirilia.provider.ServicePushTimesTampDBService;
import com.mirilia.utils.AppUtils;
import com.mirilia.utils.ContactNameHelper;
import com.mirilia.utils.ImageDisplayUtils;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.DateUtils;
import com.mirilia.utils.text.StringUtils;
import com.mirilia.views.activity.MainActivity;
import com.mirilia.views.activity.base.BaseCropActivity;
import com.mirilia.views.activity.contacts.OccupationActivity;
import com.mirilia.views.activity.contacts.SchoolActivity;
import com.mirilia.views.common.dialog.ActionDialog;
import com.mirilia.webservice.AccountWebService;
import com.mirilia.webservice.task.AddressBookDoc;
import com.mirilia.webservice.task.FeedUploadTask;
import com.mirilia.webservice.task.SaveContactTask;
import com.mirilia.webservice.task.UploadPictureThread;
import com.mirilia.views.common.util.ToastUtils;
import com.soundcloud.android.crop.Crop;

import kankan.wheel.dialog.DateWheelDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Each lookup-backed attribute (affection, education, dietary, smoke, pet, religion, looking-for)
 * follows the same pattern: a raw string-array resource of "label,code" entries, a labels-only
 * array for dialogs, a TextView showing the label, and an int state holding the numeric code that
 * is sent to the server.
 */
public class RegisterInfoActivity extends BaseCropActivity {

    private String[] genderItems;
    private LinearLayout genderLayout;
    private TextView genderText;
    private TextView addPhotoText;
    private ActionDialog photoDialog;
    private LinearLayout birthdayLayout;
    private TextView birthdayText;
    private EditText nicknameEdit;
    private EditText descriptionEdit;

    private TextView doneButton;
    private ImageView takePhotoButton;
    private ImageView headImage;
    /**
     * Selected gender as an index into genderItems; -1 means none chosen, and the Done check and
     * the save logic both test for -1.
     */
    private int genderState;
    private AccountWebService accountWebService;
    private AccountDBService accountDb;
    private LinearLayout occupationLayout;
    private TextView occupationTextView;
    /**
     * Occupation code in the server's numbering, not the list position; -1 means unset.
     * AppUtils.mapCodeToSource and mapSourceToCode convert between the two.
     */
    private int employmentState = -1;
    private String[] occupationItems;
    /**
     * Request code that onActivityResult uses to tell the occupation picker's result apart from
     * the school picker's (13).
     */
    private final int occupationRequestCode = 12;

    private LinearLayout schoolLayout;
    private TextView schoolTextView;
    /**
     * School id passed to schoolProvider.getSchoolById; -1 means no school, and then the contact's
     * school is left unset on save.
     */
    private int schoolIndex = -1;
    private final int schoolRequestCode = 13;

    private SchoolDBService schoolProvider;
    private DateWheelDialog birthdayPicker;
    private AddressBookDoc addressBookDoc;
    private RegisterResultHandler registerHandler;

    /**
     * Decoded 240x240 preview of the local head picture. Its being non-null counts as "has a
     * picture" in the Done check, and onDestroy recycles it.
     */
    private Bitmap headBitmap;
    private Contact currentContact;
    private UploadPictureThread uploadThread;
    private UploadResultHandler uploadHandler;
    /**
     * Contact built by submitRegistration. RegisterResultHandler reads it back after the save
     * succeeds, so it must stay assigned until that message arrives.
     */
    private Contact newContact;

    private TextView affectionTextView;
    private LinearLayout affectionLayout;
    /**
     * Holds the code part of a "label,code" entry, not an index; noneValue (0) means nothing
     * chosen.
     */
    private int affectionState;
    private String[] affectionItems;
    /**
     * Each entry is split on the first comma: element 0 is the display label and element 1 is the
     * numeric code, so every entry must contain a comma or the split lookups throw.
     */
    private String[] affectionRaw;

    private TextView educationTextView;
    private LinearLayout educationLayout;
    private int educationState;
    private String[] educationItems;
    private String[] educationRaw;

    private TextView dietaryTextView;
    private LinearLayout dietaryLayout;
    private int dietaryState;
    private String[] dietaryItems;
    private String[] dietaryRaw;

    private TextView smokeTextView;
    private LinearLayout smokeLayout;
    private int smokeState;
    private String[] smokeItems;
    private String[] smokeRaw;

    private TextView petTextView;
    private LinearLayout petLayout;
    private int petState;
    private String[] petItems;
    private String[] petRaw;

    private TextView religionTextView;
    private LinearLayout religionLayout;
    private int religionState;
    private String[] religionItems;
    private String[] religionRaw;

    private TextView lookingforTextView;
    private LinearLayout lookingforLayout;
    private int lookingforState;
    private String[] lookingforItems;
    private String[] lookingforRaw;

    protected String pendingUserId;
    protected String sessionToken;
    protected String accountName;
    protected String registerSource;
    /**
     * Code treated as "not set" for the lookup attributes. submitRegistration skips any state
     * still equal to it.
     */
    protected final int noneValue = 0;

    /**
     * Sets the sentinels before onCreate runs: "0" for the birthday parts and -1 for occupation,
     * school and gender. onSaveInstanceState and the Done checks rely on these values.
     */
    public RegisterInfoActivity() {
        birthYear = "0";
        birthMonth = "0";
        birthDay = "0";
        employmentState = -1;
        schoolIndex = -1;
        genderState = -1;
    }

    /**
     * Birthday parts are kept as strings because the wheel dialog returns strings. A year of "0"
     * is the "no birthday chosen" marker that the save and restore code tests.
     */
    private String birthYear;
    private String birthMonth;
    private String birthDay;
    /**
     * Birthday built from the three parts; null until the contact supplies one or the user
     * confirms the wheel.
     */
    private Date birthDate;
    private Calendar birthCalendar;

    /**
     * Picture URL passed in the "headPic" extra. A non-empty value satisfies the picture
     * requirement on Done even without a local file.
     */
    private String headPicUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or the lookups return null.
        setContentView(R.layout.log_on_input_info);
        LogHelper.logDebug("RegisterInfoActivity", "onCreate");

        // The extras bundle may be absent, in which case headPicUrl stays null and only the
        // contact's own picture or a local upload can fill the avatar.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            headPicUrl = mBundle.getString("headPic");
        }
        LogHelper.logError("free", "weiboHeadPic" + "   " + headPicUrl);
        schoolProvider = SchoolDBService.getInstance(getApplicationContext());
        addressBookDoc = AppApplication.getInstance(getApplication())
                .getAddressBookDoc();
        // The same Contact object is edited again by RegisterResultHandler after the save, so this
        // screen and addressBookDoc share one instance.
        currentContact = addressBookDoc.getCurrentContact();

        nicknameEdit = (EditText) findViewById(R.id.nickname_edittext);

        // Caps the nickname by a weighted length: each character matching str costs 3 and any
        // other character costs 1, with 21 the highest total kept. For example, seven matching
        // characters total 21 and are kept; an eighth brings the total to 24, so the text is cut
        // back to the first seven. Twenty-one ASCII letters pass, and a 22nd is cut.
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            String str = "[\\u4e00-\\u9fa5]";

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count restarts from zero on every edit and walks the whole text, so pasted
                // text is measured just like typed text.
                int charlen = 0;
                for (int i = 0; i < nicknameEdit.length(); i++) {
                    if (Pattern.compile(str).matcher(
                            nicknameEdit.getText().toString().subSequence(i, i + 1))
                            .find()) {
                        //1个中文字符长度为3
                        charlen = charlen + 3;
                    } else {
                        charlen++;
                    }

                    LogHelper.logDebug("free", "charlen" + "    " + charlen);
                    // Truncation happens at the first character that pushes the total past 21. The
                    // setText call fires this watcher again on the shortened text, which is back
                    // within the limit, and the outer loop then stops because the length has
                    // dropped to i.
                    if (charlen > 21) {
                        String c = nicknameEdit.getText().toString().substring(0, i);
                        nicknameEdit.setText(c);
                        // Moves the cursor to the end; without this, setText would leave the caret
                        // at position 0.
                        nicknameEdit.setSelection(c.length());

                    }
                }

            }
        });

        doneButton = (TextView) findViewById(R.id.done_btn);
        // Only DoneClickListener validates and saves; both the avatar image and the camera icon
        // open the same photo-source dialog.
        doneButton.setOnClickListener(new DoneClickListener());
        addPhotoText = (TextView) findViewById(R.id.add_photo_text);
        headImage = (ImageView) findViewById(R.id.pic_imageView);
        headImage.setOnClickListener(new RegisterInfoActivity.PhotoDialogListener());
        takePhotoButton = (ImageView) findViewById(R.id.takephoto_imageView);
        takePhotoButton.setOnClickListener(new RegisterInfoActivity.PhotoDialogListener());
        birthdayText = (TextView) findViewById(R.id.birthday_text);
        birthdayLayout = (LinearLayout) findViewById(R.id.birthday_lay);
        // An avatar URL from the intent is shown at once. It can be replaced further down if the
        // contact already has its own head picture.
        if (headPicUrl != null && !"".equals(headPicUrl)) {
            ImageLoader.getInstance().displayImage(headPicUrl, headImage);
            addPhotoText.setVisibility(View.GONE);
        }
        genderText = (TextView) findViewById(R.id.gender_textview);
        genderLayout = (LinearLayout) findViewById(R.id.gender_lay);

        birthCalendar = Calendar.getInstance();
        // A birthday already stored on the contact seeds the three string parts, birthDate and the
        // wheel's starting position.
        Date existingBirthDate = currentContact.getBirthDate();
        if (existingBirthDate != null) {
            birthdayText.setText(DateUtils.formatBirthday(existingBirthDate, this));
            birthCalendar.setTime(existingBirthDate);
            birthYear = String.valueOf(birthCalendar.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, so 1 is added to keep birthMonth 1-based like the
            // wheel's getMonth value. For example, a stored 15 March gives MONTH 2 and birthMonth
            // "3".
            birthMonth = String.valueOf(birthCalendar.get(Calendar.MONTH) + 1);
            birthDay = String.valueOf(birthCalendar.get(Calendar.DAY_OF_MONTH));
            Calendar calenderTime = Calendar.getInstance();
            calenderTime.setTime(existingBirthDate);
            // Rebuilds birthDate from year, 1-based month and day so it matches the form the
            // confirm button produces.
            birthDate = DateUtils.createDate(calenderTime.get(Calendar.YEAR), calenderTime.get(Calendar.MONTH) + 1, calenderTime.get(Calendar.DATE));
            birthCalendar.setTime(existingBirthDate);
        } else {

            // With no stored birthday, the wheel opens at 1 January 1989 (month 0 is January in
            // Calendar), but birthDate stays null, so Done still asks for a birthday.
            birthCalendar.set(1989, 0, 1);
        }

        // The wheel is built once from 1973, the current year and birthCalendar, and is reused
        // each time the birthday row is tapped.
        birthdayPicker = new DateWheelDialog(this, 1973,
                Calendar.getInstance().get(Calendar.YEAR), birthCalendar);
        birthdayPicker.confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                birthdayPicker.dismiss();

                // The picker returns strings. They are parsed here, so the values must be numeric
                // for parseInt to succeed.
                birthYear = birthdayPicker.getYear();
                birthMonth = birthdayPicker.getMonth();
                birthDay = birthdayPicker.getDay();
                birthDate = DateUtils.createDate(Integer.parseInt(birthYear), Integer.parseInt(birthMonth), Integer.parseInt(birthDay));
                // Writes into whatever TextView was last given to setTextView, which the birthday
                // row's listener sets to birthdayText just before show.
                birthdayPicker.getTextView().setText(DateUtils.formatBirthday(birthDate, RegisterInfoActivity.this));
            }
        });
        birthdayPicker.cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                birthdayPicker.dismiss();

            }
        });
        birthdayLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // setTextView must come before show so that the confirm handler updates the
                // birthday row rather than some other view.
                birthdayPicker.setTextView(birthdayText);
                birthdayPicker.show();
            }
        });

        // Reads the stored gender as an index into genderItems; -1 leaves the row blank.
        genderState = currentContact.getGender();

        // Gender order is male then female, so genderState 0 is male and 1 is female; the values
        // are saved to the contact in that order.
        genderItems = new String[]{
                getResources().getString(R.string.male),
                getResources().getString(R.string.female)};
        genderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // genderState is passed as the checked item, so a -1 opens the dialog with nothing
                // selected.
                new AlertDialog.Builder(RegisterInfoActivity.this)
                        .setTitle(
                                getResources()
                                        .getString(
                                                R.string.gender_select))
                        .setSingleChoiceItems(genderItems,
                                genderState,

                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        genderText.setText(genderItems[which]);
                                        // Tapping an item both updates the label and stores the
                                        // index, then closes the dialog without a separate confirm
                                        // step.
                                        genderState = which;
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });

        // Stored in code form; converted to the picker's position with mapCodeToSource when the
        // occupation screen is opened.
        employmentState = currentContact.getEmployment();

        occupationItems = getResources().getStringArray(
                R.array.occupation_list);
        occupationTextView = (TextView) findViewById(R.id.occupation_textview);
        occupationLayout = (LinearLayout) findViewById(R.id.occupation_lay);
        occupationLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent occupationIntent = new Intent(RegisterInfoActivity.this,
                        OccupationActivity.class);
                // The picker receives the list position that matches employmentState under the
                // "industry_index" key, so it can pre-select the current occupation.
                occupationIntent.putExtra("industry_index", AppUtils
                        .mapCodeToSource(employmentState));
                // The answer comes back through onActivityResult with occupationRequestCode.
                startActivityForResult(occupationIntent, occupationRequestCode);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        descriptionEdit = (EditText) findViewById(R.id.option_edit);

        accountWebService = new AccountWebService();
        accountDb = AccountDBService.getInstance(getApplicationContext());
        // The account web service is wired to the account database before use.
        accountWebService.setAccountProvider(accountDb);

        schoolTextView = (TextView) findViewById(R.id.school_textview);
        schoolLayout = (LinearLayout) findViewById(R.id.school_lay);

        schoolLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent schoolIntent = new Intent(RegisterInfoActivity.this, SchoolActivity.class);
                // The chosen school comes back in onActivityResult as the "schoolindex" and
                // "school" extras.
                startActivityForResult(schoolIntent, schoolRequestCode);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        // A school id other than -1 is resolved through the school database; if no row matches,
        // the label stays empty but schoolIndex keeps the id.
        schoolIndex = currentContact.getSchool();
        if (schoolIndex != -1) {
            School temp_school = schoolProvider.getSchoolById(schoolIndex);
            if (temp_school != null) {
                schoolTextView.setText(temp_school.getName());
            }
        }

        affectionTextView = (TextView) findViewById(R.id.affection_textview);
        affectionLayout = (LinearLayout) findViewById(R.id.affection_lay);

        // Affection is the only lookup attribute that gets a default. When the stored code is
        // noneValue, the first entry's label and code are applied, so a code is always sent on
        // save.
        affectionState = currentContact.getAffectionState();
        affectionRaw = getResources().getStringArray(R.array.emotionstate_list);
        int affectionLen = affectionRaw.length;
        affectionItems = new String[affectionLen];

        // Builds the labels-only array shown in the dialogs by taking the part before the first
        // comma of each raw entry.
        for (int i = 0; i < affectionLen; i++) {
            affectionItems[i] = affectionRaw[i].split(",")[0];
        }

        if (affectionState != noneValue) {
            for (int i = 0; i < affectionLen; i++) {
                // Matching is done on the code text. For example, a stored state of 2 selects the
                // first raw entry whose second field is "2", and its label is shown.
                if (affectionRaw[i].split(",")[1].equals(String.valueOf(affectionState))) {
                    affectionTextView.setText(affectionRaw[i].split(",")[0]);
                    break;
                }
            }
        } else {
            affectionTextView.setText(affectionItems[0]);
            // Parses the first entry's code into affectionState, so the default written on save is
            // that code rather than 0.
            affectionState = Integer.parseInt(affectionRaw[0].split(",")[1]);
        }


        affectionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the other rows, the counter is raised before each comparison. When the
                // shown label sits at index k, currentChecked ends at k; when no label matches, it
                // ends at the last index, so that item appears checked.
                int currentChecked = -1;
                int length = RegisterInfoActivity.this.affectionItems.length;
                for (int index = 0; index < length; index++) {
                    currentChecked++;
                    if (RegisterInfoActivity.this.affectionItems[index].equals(RegisterInfoActivity.this.affectionTextView.getText().toString())) {
                        break;
                    }
                }
                // The dialog's which argument is a position in affectionItems, so the code must be
                // looked up again from affectionRaw.
                new AlertDialog.Builder(RegisterInfoActivity.this)
                        .setTitle(
                                getResources().getString(
                                        R.string.affection_select))
                        .setSingleChoiceItems(
                                affectionItems, currentChecked, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        affectionTextView.setText(affectionItems[which]);
                                        int tempLength = affectionRaw.length;
                                        // Finds the code by matching the chosen label against each
                                        // raw entry's label; with duplicate labels the first
                                        // matching entry's code wins.
                                        for (int i = 0; i < tempLength; i++) {
                                            if (affectionRaw[i].split(",")[0].equals(affectionItems[which])) {
                                                affectionState = Integer.parseInt(affectionRaw[i].split(",")[1]);
                                                break;
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });

        educationTextView = (TextView) findViewById(R.id.education_textview);
        educationLayout = (LinearLayout) findViewById(R.id.education_lay);
        // Education, dietary, smoke, pet and religion use the same label/code scheme as affection
        // but have no default. An unset code (noneValue) leaves the row blank and is left off the
        // saved contact.
        educationState = currentContact.getEducationState();
        educationRaw = getResources().getStringArray(R.array.education_list);
        int educationRawLen = educationRaw.length;
        educationItems = new String[educationRawLen];
        for (int i = 0; i < educationRawLen; i++) {
            educationItems[i] = educationRaw[i].split(",")[0];
        }
        // Only a non-zero code is looked up; a code with no matching entry also leaves the row
        // blank.
        if (educationState != noneValue) {
            for (int i = 0; i < educationRawLen; i++) {
                if (educationRaw[i].split(",")[1].equals(String.valueOf(educationState))) {
                    educationTextView
                            .setText(educationRaw[i].split(",")[0]);
                    break;
                }
            }
        }

        educationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checked item starts at -1 and is set only on an exact label match, so a
                // blank row opens the dialog with nothing selected.
                int currentChecked = -1;
                int length = RegisterInfoActivity.this.educationItems.length;
                for (int index = 0; index < length; index++) {
                    if (RegisterInfoActivity.this.educationItems[index].equals(RegisterInfoActivity.this.educationTextView.getText().toString())) {
                        currentChecked = index;
                        break;
                    }
                }
                new AlertDialog.Builder(RegisterInfoActivity.this)
                        .setTitle(
                                getResources().getString(
                                        R.string.education_text))
                        .setSingleChoiceItems(
                                educationItems, currentChecked, new DialogInterface.OnClickListener() {
                                    // Stores the code for the chosen label; educationState stays
                                    // noneValue until a choice is made here.
                                    public void onClick(DialogInterface dialog, int which) {
                                        educationTextView.setText(educationItems[which]);
                                        int tempLength = educationRaw.length;
                                        for (int i = 0; i < tempLength; i++) {
                                            if (educationRaw[i].split(",")[0].equals(educationItems[which])) {
                                                educationState = Integer.parseInt(educationRaw[i].split(",")[1]);
                                                break;
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });

        dietaryTextView = (TextView) findViewById(R.id.dietary_textview);
        dietaryLayout = (LinearLayout) findViewById(R.id.dietary_lay);
        // Dietary state comes from the contact and drives both the initial label and the saved
        // value.
        dietaryState = currentContact.getDietaryState();
        dietaryState = currentContact.getDietaryState();
        dietaryRaw = getResources().getStringArray(R.array.dietary_list);
        int foodRawLen = dietaryRaw.length;
        dietaryItems = new String[foodRawLen];
        for (int i = 0; i < foodRawLen; i++) {
            dietaryItems[i] = dietaryRaw[i].split(",")[0];
        }

        // Only non-zero dietary codes are mapped back to a label.
        if (dietaryState != noneValue) {
            for (int i = 0; i < foodRawLen; i++) {
                if (dietaryRaw[i].split(",")[1].equals(String.valueOf(dietaryState))) {
                    dietaryTextView
                            .setText(dietaryRaw[i].split(",")[0]);
                    break;
                }
            }
        }

        dietaryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Locates the current dietary label's position so the dialog can pre-check it; -1
                // means no match.
                int currentChecked = -1;
                int length = RegisterInfoActivity.this.dietaryItems.length;
                for (int index = 0; index < length; index++) {
                    if (RegisterInfoActivity.this.dietaryItems[index].equals(RegisterInfoActivity.this.dietaryTextView.getText().toString())) {
                        currentChecked = index;
                        break;
                    }
                }
                new AlertDialog.Builder(RegisterInfoActivity.this)
                        .setTitle(
                                getResources().getString(
                                        R.string.food_text))
                        .setSingleChoiceItems(
                                dietaryItems, currentChecked,
                                new DialogInterface.OnClickListener() {
                                    // Updates the label and the dietary code together, so the two
                                    // cannot drift apart.
                                    public void onClick(DialogInterface dialog, int which) {
                                        dietaryTextView.setText(dietaryItems[which]);
                                        int tempLength = dietaryRaw.length;
                                        for (int i = 0; i < tempLength; i++) {
                                            if (dietaryRaw[i].split(",")[0].equals(dietaryItems[which])) {
                                                dietaryState = Integer.parseInt(dietaryRaw[i].split(",")[1]);
                                                break;
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });

        smokeTextView = (TextView) findViewById(R.id.smoke_textview);
        smokeLayout = (LinearLayout) findViewById(R.id.smoke_lay);
        // Smoking state starts from the contact; 0 leaves the row blank.
        smokeState = currentContact.getSmokeState();
        smokeRaw = getResources().getStringArray(R.array.smoke_list);
        int smokeRawLen = smokeRaw.length;
        smokeItems = new String[smokeRawLen];
        for (int i = 0; i < smokeRawLen; i++) {
            smokeItems[i] = smokeRaw[i].split(",")[0];
        }

        if (smokeState != noneValue) {
            for (int i = 0; i < smokeRawLen; i++) {
                if (smokeRaw[i].split(",")[1].equals(String.valueOf(smokeState))) {
                    smokeTextView.setText(smokeRaw[i].split(",")[0]);
                    break;
                }
            }
        }


        smokeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finds the position of the shown smoking label so the dialog can pre-check it; -1
                // means no match.
                int currentChecked = -1;
                int length = RegisterInfoActivity.this.smokeItems.length;
                for (int index = 0; index < length; index++) {
                    if (RegisterInfoActivity.this.smokeItems[index].equals(RegisterInfoActivity.this.smokeTextView.getText().toString())) {
                        currentChecked = index;
                        break;
                    }
                }
                new AlertDialog.Builder(RegisterInfoActivity.this)
                        .setTitle(
                                getResources().getString(
                                        R.string.smoking_text))
                        .setSingleChoiceItems(
                                smokeItems, currentChecked,
                                new DialogInterface.OnClickListener() {
                                    // Maps the picked smoking label back to its code through
                                    // smokeRaw.
                                    public void onClick(DialogInterface dialog, int which) {
                                        smokeTextView.setText(smokeItems[which]);
                                        int tempLength = smokeRaw.length;
                                        for (int i = 0; i < tempLength; i++) {
                                            if (smokeRaw[i].split(",")[0].equals(smokeItems[which])) {
                                                smokeState = Integer.parseInt(smokeRaw[i].split(",")[1]);
                                                break;
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });

        petTextView = (TextView) findViewById(R.id.pet_textview);
        petLayout = (LinearLayout) findViewById(R.id.pet_lay);
        // Pet state starts from the contact; 0 leaves the row blank.
        petState = currentContact.getPetState();
        petRaw = getResources().getStringArray(R.array.pet_list);
        int petRawLen = petRaw.length;
        petItems = new String[petRawLen];
        for (int i = 0; i < petRawLen; i++) {
            petItems[i] = petRaw[i].split(",")[0];
        }

        if (petState != noneValue) {
            for (int i = 0; i < petRawLen; i++) {
                if (petRaw[i].split(",")[1].equals(String.valueOf(petState))) {
                    petTextView.setText(petRaw[i].split(",")[0]);
                    break;
                }
            }
        }

        petLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finds the position of the shown pet label so the dialog can pre-check it; -1
                // means no match.
                int currentChecked = -1;
                int length = RegisterInfoActivity.this.petItems.length;
                for (int index = 0; index < length; index++) {
                    if (RegisterInfoActivity.this.petItems[index].equals(RegisterInfoActivity.this.petTextView.getText().toString())) {
                        currentChecked = index;
                        break;
                    }
                }
                new AlertDialog.Builder(RegisterInfoActivity.this)
                        .setTitle(
                                getResources().getString(R.string.pet_text))
                        .setSingleChoiceItems(
                                petItems, currentChecked,

                                new DialogInterface.OnClickListener() {
                                    // Maps the picked pet label back to its code through petRaw.
                                    public void onClick(DialogInterface dialog, int which) {
                                        petTextView.setText(petItems[which]);
                                        int tempLength = petRaw.length;
                                        for (int i = 0; i < tempLength; i++) {
                                            if (petRaw[i].split(",")[0].equals(petItems[which])) {
                                                petState = Integer.parseInt(petRaw[i].split(",")[1]);
                                                break;
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                }).show();

            }
        });

        religionTextView = (TextView) findViewById(R.id.religion_textview);
        religionLayout = (LinearLayout) findViewById(R.id.religion_lay);
        // Religion state starts from the contact; 0 leaves the row blank.
        religionState = currentContact.getReligionState();
        religionRaw = getResources().getStringArray(R.array.religion_list);
        int religionRawLen = religionRaw.length;
        religionItems = new String[religionRawLen];
        for (int i = 0; i < religionRawLen; i++) {
            religionItems[i] = religionRaw[i].split(",")[0];
        }

        if (religionState != noneValue) {
            for (int i = 0; i < religionRawLen; i++) {
                if (religionRaw[i].split(",")[1].equals(String.valueOf(religionState))) {
                    religionTextView.setText(religionRaw[i].split(",")[0]);
                    break;
                }
            }
        }

        religionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finds the position of the shown religion label so the dialog can pre-check it;
                // -1 means no match.
                int currentChecked = -1;
                int length = RegisterInfoActivity.this.religionItems.length;
                for (int index = 0; index < length; index++) {
                    if (RegisterInfoActivity.this.religionItems[index].equals(RegisterInfoActivity.this.religionTextView.getText().toString())) {
                        currentChecked = index;
                        break;
                    }
                }
                new AlertDialog.Builder(RegisterInfoActivity.this)
                        .setTitle(
                                getResources().getString(
                                        R.string.religion_text))
                        .setSingleChoiceItems(
                                religionItems, currentChecked,

                                new DialogInterface.OnClickListener() {
                                    // Maps the picked religion label back to its code through
                                    // religionRaw.
                                    public void onClick(DialogInterface dialog, int which) {
                                        religionTextView.setText(religionItems[which]);
                                        int tempLength = religionRaw.length;
                                        for (int i = 0; i < tempLength; i++) {
                                            if (religionRaw[i].split(",")[0].equals(religionItems[which])) {
                                                religionState = Integer.parseInt(religionRaw[i].split(",")[1]);
                                                break;
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });

        lookingforTextView = (TextView) findViewById(R.id.lookingfor_textview);
        lookingforLayout = (LinearLayout) findViewById(R.id.lookingfor_lay);
        // Looking-for state starts from the contact; the label lookup below uses a different guard
        // from the other rows.
        lookingforState = currentContact.getLookingforState();
        lookingforRaw = getResources().getStringArray(R.array.lookingfor_list);
        int lookingforRawLen = lookingforRaw.length;
        lookingforItems = new String[lookingforRawLen];
        for (int i = 0; i < lookingforRawLen; i++) {
            lookingforItems[i] = lookingforRaw[i].split(",")[0];
        }

        int val = 0;
        // Only positive looking-for codes are looked up. Zero and negative codes both leave the
        // row blank, whereas the other rows test only against noneValue.
        if (val < lookingforState) {
            for (int i = 0; i < lookingforRawLen; i++) {
                if (lookingforRaw[i].split(",")[1].equals(String.valueOf(lookingforState))) {
                    lookingforTextView.setText(lookingforRaw[i].split(",")[0]);
                    break;
                }
            }
        }

        lookingforLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finds the position of the shown looking-for label so the dialog can pre-check
                // it; -1 means no match.
                int currentChecked = -1;
                int length = RegisterInfoActivity.this.lookingforItems.length;
                for (int index = 0; index < length; index++) {
                    if (RegisterInfoActivity.this.lookingforItems[index].equals(RegisterInfoActivity.this.lookingforTextView.getText().toString())) {
                        currentChecked = index;
                        break;
                    }
                }
                new AlertDialog.Builder(RegisterInfoActivity.this)
                        .setTitle(
                                getResources().getString(
                                        R.string.lookingfor_text))
                        .setSingleChoiceItems(
                                lookingforItems, currentChecked,

                                new DialogInterface.OnClickListener() {
                                    // Maps the picked looking-for label back to its code through
                                    // lookingforRaw.
                                    public void onClick(DialogInterface dialog, int which) {
                                        lookingforTextView.setText(lookingforItems[which]);
                                        int tempLength = lookingforRaw.length;
                                        for (int i = 0; i < tempLength; i++) {
                                            if (lookingforRaw[i].split(",")[0].equals(lookingforItems[which])) {
                                                lookingforState = Integer.parseInt(lookingforRaw[i].split(",")[1]);
                                                break;
                                            }
                                        }

                                        dialog.dismiss();
                                    }
                                }).show();
            }
        });

        // Fills the nickname after the watcher is attached, so a stored name is also held to the
        // 21-unit limit.
        nicknameEdit.setText(currentContact.getFinalName());
        descriptionEdit.setText(currentContact.getDescription());
        // genderState is used directly as an array index here, so only -1, 0 or 1 are expected
        // from the contact.
        if (-1 != genderState)
            genderText.setText(genderItems[genderState]);
        // Shows the occupation label for employmentState through AppUtils, which is given the code
        // and the occupation list.
        AppUtils.setTextFromArray(employmentState, occupationTextView,
                occupationItems);
        // Any pending local head picture recorded for this uid by an earlier UploadResultHandler
        // success is fetched here as a fallback avatar.
        UploadFileInfo uploadTemp = HeadPicDbService
                .getInstance(getApplicationContext()).getUploadFileInfo(
                        addressBookDoc.getCurrentUid());
        // Avatar priority: the contact's own head picture URL first, then a locally recorded
        // upload file decoded at 240x240. The add-photo hint is shown only when neither exists and
        // the intent brought no URL.
        if (currentContact.getHeadPic() != null
                && !"".equals(currentContact.getHeadPic())) {
            imageLoader.displayImage(currentContact.getHeadPicUrlPath(),
                    headImage, ImageDisplayUtils.defaultHeadOptions);
            addPhotoText.setVisibility(View.GONE);
        } else if (uploadTemp != null
                && !StringUtils.isEmpty(uploadTemp.getPath())) {
            // Keeping the decoded bitmap in headBitmap also satisfies the picture check on Done.
            headBitmap = BitmapDecodeUtils.decodeSampledBitmap(
                    uploadTemp.getPath(), 240, 240);
            headImage.setImageBitmap(headBitmap);
        } else if (StringUtils.isEmpty(headPicUrl)) {
            addPhotoText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // The result code is not checked here. The occupation screen's choice is read from its
            // static selectedIndex, and -1 means it made none.
            case occupationRequestCode:
                if (-1 != OccupationActivity.selectedIndex) {

                    // selectedIndex is a list position: it is converted to the stored code, while
                    // the label is taken straight from occupationItems at that position.
                    employmentState = AppUtils
                            .mapSourceToCode(OccupationActivity.selectedIndex);
                    occupationTextView
                            .setText(occupationItems[OccupationActivity.selectedIndex]);
                }
                break;
            case schoolRequestCode:
                // A null intent, as when the school screen returns without setting a result,
                // leaves the previous school unchanged.
                if (intent != null) {
                    // A missing "schoolindex" extra falls back to -1, which later means the school
                    // is not sent on save.
                    schoolIndex = intent.getIntExtra("schoolindex", -1);
                    schoolTextView.setText(intent.getStringExtra("school"));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every non-up event, including key repeats, is handled here, so the activity never sees
        // the back key and is not finished by it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() != KeyEvent.ACTION_UP) {
            // back goes to the home screen instead of leaving registration
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // NEW_TASK lets the home intent start even when launched this way, leaving this screen
            // on its own task for when the user returns.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            // Returning true consumes the event so the default back handling that would pop this
            // activity never runs.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the current occupation label each time the screen resumes.
        LogHelper.logDebug("RegisterInfoActivity", "onResume" + occupationTextView.getText());
    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.logDebug("RegisterInfoActivity", "onPause" + occupationTextView.getText());
    }

    /**
     * Logs the same line as onPause and also calls the framework's onPause.
     */
    public void logPause() {
        super.onPause();
        LogHelper.logDebug("RegisterInfoActivity", "onPause" + occupationTextView.getText());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the values restored here override those just read from
        // currentContact.
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key yields "0", the same sentinel as "no birthday", and then month and day are
        // left as they are.
        birthYear = AppUtils.getBundleString(savedInstanceState, "birthday_year", "0");
        if (!"0".equals(birthYear)) {
            birthMonth = AppUtils.getBundleString(savedInstanceState, "birthday_month", "0");
            birthDay = AppUtils.getBundleString(savedInstanceState, "birthday_day", "0");
            // All three parts were saved together, so they are present whenever the year is not
            // "0"; parseInt relies on that.
            birthDate = DateUtils.createDate(Integer.parseInt(birthYear), Integer.parseInt(birthMonth), Integer.parseInt(birthDay));
            birthdayText.setText(DateUtils.formatBirthday(birthDate, this));
        }
        // Gender, occupation and school fall back to -1 when their keys were not written, since
        // onSaveInstanceState skips unset values.
        genderState = savedInstanceState.getInt("gender", -1);
        if (-1 != genderState)
            genderText.setText(genderItems[genderState]);
        employmentState = savedInstanceState.getInt("industryIndex", -1);
        AppUtils.setTextFromArray(employmentState, occupationTextView,
                occupationItems);
        // The school label is rebuilt from the database because only the id was saved.
        schoolIndex = savedInstanceState.getInt("schoolIndex", -1);
        if (schoolIndex != -1) {
            School school = schoolProvider.getSchoolById(schoolIndex);
            if (school != null) {
                schoolTextView.setText(school.getName());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only gender, birthday, occupation and school go through the bundle; the keys written
        // here must match the ones read in onRestoreInstanceState.
        super.onSaveInstanceState(outState);
        // Unset values are left out so that the restore side's -1 and "0" defaults bring back the
        // same unset state.
        if (-1 != genderState) {
            outState.putInt("gender", genderState);
        }
        if (!"0".equals(birthYear)) {
            outState.putString("birthday_year", birthYear);
            outState.putString("birthday_month", birthMonth);
            outState.putString("birthday_day", birthDay);
        }
        if (-1 != employmentState) {
            outState.putInt("industryIndex", employmentState);
        }
        if (-1 != schoolIndex) {
            outState.putInt("schoolIndex", schoolIndex);
        }
    }

    private void submitRegistration() {
        // The progress dialog opened here is closed by RegisterResultHandler after the save task
        // reports back.
        AppUtils.showProgressDialog("", getResources().getString(R.string.saveinfo), RegisterInfoActivity.this);
        // A new Contact carries only the uid plus the fields the user has set. Unset optional
        // values are left at whatever defaults Contact has.
        newContact = new Contact();
        newContact.setUid(currentContact.getUid());
        if (birthDate != null) {
            newContact.setBirthDate(birthDate);
        }
        // The nickname is saved untrimmed, whereas the description below is trimmed.
        newContact.setFinalName(nicknameEdit.getText().toString());
        if (-1 != genderState) {
            newContact.setGender(genderState);
        }

        newContact
                .setDescription(descriptionEdit.getText().toString().trim());
        if (-1 != employmentState) {
            newContact.setEmployment(employmentState);
        }

        if (-1 != schoolIndex) {
            newContact.setSchool(schoolIndex);
        }
        // With no pending upload the existing head picture name is kept; otherwise the pending
        // file takes a uid-based 480x480 title and a ".jpg" name.
        if (uploadFiles == null || uploadFiles.size() == 0) {
            newContact.setHeadPic(currentContact.getHeadPic());
        } else {
            String title = AppUtils.buildPhotoNameBySize(currentContact.getUid(), 480, 480);
            // The title is changed on the shared uploadFiles entry itself, so UploadPictureThread
            // later uploads under this uid-based title. The file path on disk keeps the name given
            // in onCropResult.
            uploadFiles.get(0).setTitle(title);
            uploadFiles.get(0).setFileName(title + ".jpg");
            newContact.setHeadPic(uploadFiles.get(0).getFileName());
        }
        // Lookup attributes still at noneValue are left off the new contact; affection is normally
        // set because onCreate gives it a default.
        if (affectionState != noneValue) {
            newContact.setAffectionState(affectionState);
        }
        if (educationState != noneValue) {
            newContact.setEducationState(educationState);
        }
        if (dietaryState != noneValue) {
            newContact.setDietaryState(dietaryState);
        }
        if (smokeState != noneValue) {
            newContact.setSmokeState(smokeState);
        }
        if (petState != noneValue) {
            newContact.setPetState(petState);
        }
        if (religionState != noneValue) {
            newContact.setReligionState(religionState);
        }
        if (lookingforState != noneValue) {
            newContact.setLookingforState(lookingforState);
        }
        // A new handler for each submission. It is created on the main thread, so its messages are
        // handled there.
        registerHandler = new RegisterResultHandler();

        // Saving happens on the task's own thread; the outcome comes back through registerHandler,
        // with what == 1 meaning success.
        new SaveContactTask(newContact, registerHandler)
                .start();
    }

    /**
     * Handles the two buttons of the photo-source dialog. Both need mounted external storage and
     * show the no_sdcard toast otherwise.
     */
    class PhotoChoiceListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The dialog is dismissed first so it is gone whichever button was pressed.
            if (photoDialog != null && photoDialog.isShowing()) {
                photoDialog.dismiss();
            }
            switch (v.getId()) {
                case R.id.take_photo_button:
                    if (com.mirilia.utils.device.StorageUtils.isExternalStorageMounted()) {
                        // The camera shot goes to a file named "cropped" in the app's temp
                        // directory, and each shot overwrites it.
                        File destination = new File(AppApplication.getInstance(getApplicationContext()).getTempDirectory()
                                .getAbsoluteFile(), "cropped");
                        Crop.takePicture(RegisterInfoActivity.this, destination);
                    } else {
                        ToastUtils.showToast(
                                RegisterInfoActivity.this,
                                RegisterInfoActivity.this.getResources().getString(R.string.no_sdcard));
                    }
                    break;
                case R.id.from_gallery_button:
                    if (com.mirilia.utils.device.StorageUtils.isExternalStorageMounted()) {

                        // Opens the image picker through the Crop library; the cropped output is
                        // processed in onCropResult.
                        Crop.pickImage(RegisterInfoActivity.this);
                    } else {
                        ToastUtils
                                .showToast(RegisterInfoActivity.this, RegisterInfoActivity.this.getResources().getString(R.string.no_sdcard));
                    }
                    break;

            }
        }
    }

    /**
     * Creates the photo-source dialog on first use and reuses that one instance on later taps.
     */
    private class PhotoDialogListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (photoDialog == null) {
                photoDialog = new ActionDialog(
                        RegisterInfoActivity.this, new PhotoChoiceListener());
            }
            photoDialog.show();
        }
    }

    private class DoneClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the done button is wired to this listener; the first failed check shows its
            // toast and stops the switch, so at most one message appears per tap.
            switch (v.getId()) {
                case R.id.done_btn:
                    // Picture, nickname, birthday, gender and occupation are all required before
                    // submitting, and each check shows the same message. The picture counts if the
                    // contact already has one, a preview bitmap is loaded or the intent brought one.
                    if (((currentContact.getHeadPic() == null || ""
                            .equals(currentContact.getHeadPic())))
                            && headBitmap == null && StringUtils.isEmpty(headPicUrl)) {
                        // The toast is centred and shifted 90 pixels down.
                        ToastUtils.showToastAt(RegisterInfoActivity.this, getString(R.string.register_empty_msg),
                                Gravity.CENTER, 0, 90);
                        break;
                    }
                    // An empty nickname blocks saving; a nickname of only spaces passes, since it
                    // is not trimmed here.
                    if (StringUtils.isEmpty((CharSequence) nicknameEdit
                            .getText().toString())) {
                        ToastUtils.showToastAt(RegisterInfoActivity.this, getString(R.string.register_empty_msg), Gravity.CENTER, 0, 90);
                        break;
                    }
                    // A birthday set on the wheel or already stored on the contact is enough.
                    if (birthDate == null && currentContact.getBirthDate() == null) {
                        ToastUtils.showToastAt(RegisterInfoActivity.this, getString(R.string.register_empty_msg), Gravity.CENTER, 0, 90);
                        break;
                    }
                    if (-1 == genderState) {
                        ToastUtils.showToastAt(RegisterInfoActivity.this, getString(R.string.register_empty_msg), Gravity.CENTER, 0, 90);
                        break;
                    }

                    // Occupation is the last required field; school and the lookup attributes are
                    // optional.
                    if (-1 == employmentState) {
                        ToastUtils.showToastAt(RegisterInfoActivity.this, getString(R.string.register_empty_msg), Gravity.CENTER, 0, 90);
                        break;
                    }
                    // Only when every required check passes does submitRegistration run and show
                    // its progress dialog.
                    submitRegistration();
                    break;
            }
        }
    }

    /**
     * Receives SaveContactTask's result on the main thread. Only what == 1 is handled; any other
     * value just closes the progress dialog and leaves the user on this screen.
     */
    private class RegisterResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    // The success message carries a ColorRgb whose blue value becomes the friend
                    // member time stored with the push timestamps below.
                    ColorRgb dateColor = (ColorRgb) msg.obj;
                    // The head picture name is taken from the pending upload, if any, because
                    // newContact's copy is not copied back with the other fields.
                    if (uploadFiles != null && uploadFiles.size() != 0) {
                        currentContact.setHeadPic(uploadFiles.get(0).getFileName());
                    }
                    // Birth date, gender, description, employment, school and name are copied
                    // back from newContact. The affection, education, dietary, smoke, pet,
                    // religion and looking-for states are copied from this screen's fields.
                    currentContact.setBirthDate(newContact.getBirthDate());
                    currentContact.setGender(
                            newContact.getGender());
                    currentContact
                            .setDescription(newContact.getDescription());
                    currentContact.setEmployment(newContact.getEmployment());
                    currentContact.setSchool(newContact.getSchool());
                    currentContact.setAffectionState(affectionState);
                    currentContact.setEducationState(educationState);
                    currentContact.setDietaryState(dietaryState);
                    currentContact.setSmokeState(smokeState);
                    currentContact.setPetState(petState);
                    currentContact.setReligionState(religionState);
                    currentContact.setLookingforState(lookingforState);
                    currentContact.setFinalName(newContact.getFinalName());
                    // Sets the contact's initialization flag to 1.
                    currentContact.setInitialization(1);
                    addressBookDoc.setCurrentContact(currentContact);

                    // The stored name is replaced by the display name from ContactNameHelper after
                    // the contact is set on addressBookDoc, before it is written to the database.
                    currentContact.setFinalName(ContactNameHelper.getDisplayName(
                            currentContact, false));
                    // Also publishes the contact through the static CSConstants.contact.
                    CSConstants.contact = currentContact;
                    ContactDbService contactDbService = ContactDbService
                            .getInstance(
                                    addressBookDoc.getCurrentUid(),
                                    AppApplication.getInstance(RegisterInfoActivity.this));
                    // Writes the updated contact through saveSelfContact, wrapped in a DBContact
                    // with id 0.
                    contactDbService
                            .saveSelfContact(new DBContact(0,
                                    currentContact));
                    addressBookDoc.notifyDataChanged();
                    addressBookDoc.getFriendTimesTamp().setMemberCTime(
                            dateColor.getBlue());
                    // Persists the friend timestamp that now holds the new member time, so it is
                    // stored alongside the contact.
                    ServicePushTimesTampDBService.getInstance(
                            addressBookDoc.getCurrentUid(),
                            AppApplication.getInstance(RegisterInfoActivity.this))
                            .savePushTimes(
                                    new DBServicePushTimesTamp(0, addressBookDoc
                                            .getFriendTimesTamp()));
                    // The picture upload starts only after the profile is saved. Offering 0 to the
                    // queue marks the upload chain as pending, and a later handler polls it off.
                    if (uploadFiles != null && uploadFiles.size() != 0) {
                        addressBookDoc.getIntQueueU().offer(0);
                        uploadHandler = new UploadResultHandler();
                        // The upload uses the title set in submitRegistration and the temp-file
                        // path from onCropResult; its result goes to UploadResultHandler.
                        uploadThread = new UploadPictureThread(
                                uploadFiles.get(0).getPath(), uploadFiles.get(0).getTitle(), uploadHandler);
                        uploadThread.start();
                    }
                    // Sets the application-wide REGISTER_FLAG to 1 before MainActivity starts.
                    AppApplication.REGISTER_FLAG = 1;
                    Intent in = new Intent(RegisterInfoActivity.this,
                            MainActivity.class);
                    // CLEAR_TASK with NEW_TASK removes this screen and anything beneath it, so
                    // back from MainActivity cannot return to registration.
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);
                    finish();
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    break;
                default:
                    break;
            }

            // Runs for every message, successful or not, so the progress dialog from
            // submitRegistration is always closed.
            AppUtils.dismissDialog();
        }
    }

    /**
     * Copies the cropped image into a temp file under a generated name, records it as the single
     * pending upload and shows a 240x240 preview.
     */
    @Override
    protected void onCropResult(int resultCode, Intent data) {
        FileInputStream in = null;
        // On RESULT_OK the cropped image's URI is read from data; Crop.RESULT_ERROR shows the
        // library's error message; any other code, such as a cancel, leaves everything unchanged.
        if (resultCode == RESULT_OK) {
            LogHelper.logError("free", "result " + Crop.getOutput(data).toString());
            UploadFileInfo uploadTemp = new UploadFileInfo();
            // The title is first built from 10000 at 480x480. submitRegistration replaces it
            // with a uid-based name before saving and upload.
            String title = AppUtils.buildPhotoNameBySize(
                    10000, 480, 480);
            // This temporary title gives the file on disk its name, and that name stays as the
            // path even after submitRegistration changes the title.
            String fileName = title + ".jpg";
            BufferedOutputStream o = null;
            File destinationFile = null;
            try {
                destinationFile = new File(AppApplication.getInstance(getApplicationContext()).getTempDirectory()
                        .getAbsoluteFile(), fileName);
                // The output stream uses a 32768-byte buffer.
                o = new BufferedOutputStream(new FileOutputStream(destinationFile), 32768);
                // The crop output is a file URI, so it is turned into a File through java.net.URI
                // before being read.
                File tempFile = new File(new URI(Crop.getOutput(data).toString()));

                in = new FileInputStream(tempFile);

                // Save output image in file
                IoUtils.copyStream(in, o, null);
            } catch (Exception e) {
                // A failed copy is only printed; the entry below is still recorded, with the size
                // of whatever was written.
                e.printStackTrace();
            } finally {
                // Both streams are closed in finally, and closeSilently is used because either may
                // still be null if the failure came early.
                IoUtils.closeSilently(o);
                IoUtils.closeSilently(in);
            }
            uploadTemp.setTitle(title);
            uploadTemp.setFileName(fileName);
            uploadTemp.setPath(destinationFile.getAbsolutePath());
            uploadTemp.setSize((int) destinationFile.length());
            // Clearing first keeps at most one pending picture, so get(0) everywhere else refers
            // to the latest crop.
            uploadFiles.clear();
            uploadFiles.add(uploadTemp);
            addPhotoText.setVisibility(View.GONE);
            headBitmap = BitmapDecodeUtils.decodeSampledBitmap(
                    destinationFile.getAbsolutePath(), 240, 240);
            headImage.setImageBitmap(headBitmap);
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Reports the crop library's error text; no upload entry is added.
            Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        // Recycles the preview before the activity is torn down; the null assignment also stops
        // later code from reusing the recycled bitmap.
        if (headBitmap != null && !headBitmap.isRecycled()) {
            headBitmap.recycle();
            headBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Handles UploadPictureThread's result. Case 0 records the file locally and ends the chain;
     * case 1 posts a head-picture feed and leaves the queue entry for HeadPicResultHandler; any
     * other code just removes the queue entry.
     */
    private class UploadResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            HeadPicDbService headPicDbService = null;
            switch (msg.what) {
                case 0:
                    // On what == 0 the file info is stored under the current uid, which is what
                    // onCreate reads back as a local fallback avatar.
                    headPicDbService = HeadPicDbService.getInstance(getApplicationContext());
                    UploadFileInfo uploadTemp = headPicDbService.getUploadFileInfo(addressBookDoc.getCurrentUid());
                    if (uploadTemp != null) {
                        // Any earlier record for this uid is deleted first, so there is one stored
                        // entry per uid.
                        headPicDbService.deleteHeadPic(addressBookDoc.getCurrentUid());
                    }
                    headPicDbService.saveUploadFileInfo(addressBookDoc.getCurrentUid(), uploadFiles.get(0));
                    // Removes the entry offered before the upload, ending the chain on this path.
                    addressBookDoc.getIntQueueU().poll();
                    break;
                case 1:
                    if (uploadFiles != null && uploadFiles.size() != 0) {
                        // After what == 1 the local temp file is deleted; only its name goes on.
                        File temp = new File(uploadFiles.get(0).getPath());
                        if (temp.exists()) {
                            temp.delete();
                        }
                        addressBookDoc.getCurrentContact().setHeadPic(
                                uploadFiles.get(0).getFileName());
                        // This local is a HeadPicResultHandler that receives the feed upload's
                        // result. It shares its name with the RegisterResultHandler field but is a
                        // separate object.
                        HeadPicResultHandler registerHandler = new HeadPicResultHandler(
                                addressBookDoc.getCurrentContact());
                        // The feed announces the new head picture: type "head", the change_head
                        // text and the uploaded file name as its only photo.
                        Feed feed = new Feed();
                        feed.setUid(addressBookDoc.getCurrentContact()
                                .getUid());
                        feed.setUserId(addressBookDoc.getCurrentContact()
                                .getUserId());
                        feed.setContent(getString(R.string.change_head));
                        feed.setType("head");
                        LocationDbService locationdbService = LocationDbService
                                .getInstance(RegisterInfoActivity.this);
                        LocationPoint location = locationdbService
                                .getGpsLocation();
                        // A location is attached only when the stored GPS point has a name; the
                        // three parts are joined with "###", for example
                        // latitude###longitude###name.
                        if (location != null
                                && !StringUtils.isEmpty(location
                                .getName())) {
                            feed.setLocation(location.getLatitude() + "###"
                                    + location.getLongitude() + "###"
                                    + location.getName());
                        }
                        List<String> photoList = new ArrayList<String>();
                        photoList.add(uploadFiles.get(0).getFileName());
                        if (!ValidationUtils.isEmpty(photoList)) {
                            feed.setPhotoList(photoList);
                        }
                        // The task gets the file name, the feed, the date_ymd_hms string and the
                        // handler, which is called back with its result.
                        FeedUploadTask task = new FeedUploadTask(
                                uploadFiles.get(0).getFileName(), feed, getResources()
                                .getString(R.string.date_ymd_hms),
                                registerHandler);
                        task.start();
                    }
                    break;
                default:
                    // Any other upload result removes the queue entry without recording the file
                    // or posting a feed.
                    addressBookDoc.getIntQueueU().poll();
                    break;
            }

        }

    }

    /**
     * Handles the head-picture feed result for the contact given at construction. What 1 stores
     * the new head picture on the contact and persists it; what 0 shows a failure toast.
     */
    private class HeadPicResultHandler extends Handler {
        private Contact contact;

        /**
         * The contact is captured here, when the upload succeeds, and it is the object that
         * handleMessage updates and saves.
         */
        public HeadPicResultHandler(Contact tempContact) {
            contact = tempContact;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    // Reads uploadFiles at message time, so it relies on the list still holding
                    // the uploaded entry.
                    contact.setHeadPic(uploadFiles.get(0).getFileName());
                    contact.setInitialization(1);
                    addressBookDoc.setCurrentContact(contact);
                    CSConstants.contact = contact;
                    ContactDbService contactDbService = ContactDbService
                            .getInstance(
                                    addressBookDoc.getCurrentUid(),
                                    AppApplication.getInstance(RegisterInfoActivity.this));
                    // As in RegisterResultHandler, the display name replaces the stored name
                    // before the contact is saved.
                    contact.setFinalName(ContactNameHelper.getDisplayName(
                            contact, false));
                    contactDbService
                            .saveSelfContact(new DBContact(0, contact));
                    addressBookDoc.notifyDataChanged();
                    ServicePushTimesTampDBService.getInstance(
                            addressBookDoc.getCurrentUid(),
                            AppApplication.getInstance(RegisterInfoActivity.this))
                            .savePushTimes(
                                    new DBServicePushTimesTamp(0, addressBookDoc
                                            .getFriendTimesTamp()));
                    break;

                // A failed feed post leaves the contact's stored picture as it was and only shows
                // set_headpic_fail.
                case 0:
                    ToastUtils.showToast(
                            RegisterInfoActivity.this,
                            getString(R.string.set_headpic_fail));
                    break;
            }
            // Runs for every result code, removing the entry offered in RegisterResultHandler,
            // which ends the upload chain on the path where UploadResultHandler got what == 1.
            addressBookDoc.getIntQueueU().poll();
            AppUtils.dismissDialog();
        }

    }
}
