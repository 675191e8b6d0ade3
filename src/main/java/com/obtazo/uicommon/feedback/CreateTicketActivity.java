/*
 * Collects a name, email, subject, message and picked screenshots, validates them and submits them
 * as a support ticket. sendFeedback runs an RxJava chain on io threads. The chain builds the
 * message, appending an English translation when one is available, creates the ticket and then
 * updates it. Back on the main thread it hides progress and shows either the result view or a
 * failure toast. mInProgress blocks resubmission and the back key while the chain runs, and
 * mCreatedTicket decides both the result view and whether the send menu item is shown.
 */
package com.obtazo.uicommon.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obtazo.commonandroid.Configuration;
import com.obtazo.commonandroid.Freshdesk.ErrorEntity;
import com.obtazo.commonandroid.Freshdesk.FreshdeskHelper;
import com.obtazo.commonandroid.Freshdesk.NeroReportedErrorEntity;
import com.obtazo.commonandroid.Freshdesk.TicketEntity;
import com.obtazo.commonandroid.Freshdesk.TicketMethods;
import com.obtazo.commonandroid.OkHttpClientManager;
import com.obtazo.commonandroid.PreferenceUtility;
import com.obtazo.commonandroid.R;
import com.obtazo.commonandroid.Translator;
import com.obtazo.uicommon.activity.BaseActivity;
import com.obtazo.uicommon.validation.CharacterLengthValidation;
import com.obtazo.uicommon.validation.EditTextValidator;
import com.obtazo.uicommon.validation.EmailValidation;
import com.obtazo.uicommon.validation.NullOrEmptyValidation;
import com.obtazo.uicommon.view.AttachmentListView;
import com.obtazo.uicommon.view.AttachmentView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.HttpException;

public class CreateTicketActivity extends BaseActivity {

    private static final String TAG = "CreateTicketActivity";

    public static final String EXTRA_INITIAL_USER_NAME = "initialUserName";
    public static final String EXTRA_INITIAL_USER_EMAIL = "initialUserEmail";
    public static final String EXTRA_INITIAL_ATTACHMENTS = "initialAttachments";
    public static final String EXTRA_INITIAL_TAGS = "initialTags";

    /**
     * Added to the ticket along with the picked attachments, but never shown in the list, so they
     * do not count toward MAX_ATTACHMENTS_PER_MSG.
     */
    private List<Uri> mInitialAttachments;

    private View mUIMain;
    private View mUIProgress;
    private View mUIResult;

    private AttachmentListView mUIAttachments;
    private EditText mUIEmailAddressEdit;
    private EditText mUIUserNameEdit;
    private EditText mUISubjectEdit;
    private EditText mUIContentEdit;

    private static final int ATTACH_PICTURE = 1;
    private static final int ATTACH_FILE = 2;
    /**
     * With a limit of 1, the attach button hides as soon as one attachment is in the list.
     */
    private static final int MAX_ATTACHMENTS_PER_MSG = 1;

    private List<EditTextValidator> mValidators = new ArrayList<>();
    /**
     * Set in showProgress and cleared in hideProgress; sendFeedback and onBackPressed read it to
     * ignore input while a submission runs.
     */
    private AtomicBoolean mInProgress = new AtomicBoolean();
    /**
     * Stays null unless the chain delivers a ticket through onNext, so null after the chain ends
     * means the send failed.
     */
    private TicketEntity mCreatedTicket = null;
    private String mInitialUserName;
    private String mInitialUserEmail;
    private List<String> mInitialTags;

    private CompositeDisposable mCompositeDisposable;

    // current email address
    private String mCurrentEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are copied into fields here: InitializeFields reads the initial name and email,
        // and sendFeedback reads the initial attachments and tags.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mInitialUserName = extras.getString(EXTRA_INITIAL_USER_NAME);
            mInitialUserEmail = extras.getString(EXTRA_INITIAL_USER_EMAIL);
            // Each element is cast to Uri, so the array must hold only Uri parcelables or the cast
            // throws.
            Parcelable[] parcelables = extras.getParcelableArray(EXTRA_INITIAL_ATTACHMENTS);
            if (parcelables != null) {
                mInitialAttachments = new ArrayList<>();
                for (Parcelable parcelable : parcelables)
                    mInitialAttachments.add((Uri) parcelable);
            }
            mInitialTags = extras.getStringArrayList(EXTRA_INITIAL_TAGS);
        }

        super.onCreate(savedInstanceState);

        mCompositeDisposable = new CompositeDisposable();

        // Uses the edit fields found in setupView and fills them from saved preferences or,
        // failing that, from the extras.
        InitializeFields();

        mCreatedTicket = null;   // Normally, this initial value should be null.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a submission still in flight, because its disposable was added to this
        // container in onSubscribe.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mUIAttachments != null) {
            ArrayList<Uri> uris = mUIAttachments.getAttachments();
            // Saved under "attachments" so that onRestoreInstanceState can rebuild one
            // AttachmentView per Uri.
            outState.putParcelableArrayList("attachments", uris);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && mUIAttachments != null) {
            ArrayList<Uri> uris = savedInstanceState.getParcelableArrayList("attachments");
            if (uris != null) {
                for (Uri uri : uris)
                    mUIAttachments.addView(new AttachmentView(this, mUIAttachments, uri, true));
            }
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Force users to wait for the server's response
        // Basically, the user won't be able to press on "back" button.
        if (mInProgress.get())
            return;

        super.onBackPressed();
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_create_ticket);
    }

    @Override
    protected void setupView() {
        setupTitle(getString(R.string.common_feedback_send_feedback));

        super.setupView();

        mUIMain = findViewById(R.id.wrapperMain);
        mUIResult = findViewById(R.id.wrapperResult);
        mUIProgress = findViewById(R.id.wrapperProgress);

        mUIAttachments = findViewById(R.id.wrapper_attachments);
        mUIEmailAddressEdit = findViewById(R.id.edit_email_address);
        mUIUserNameEdit = findViewById(R.id.edit_username);
        mUISubjectEdit = findViewById(R.id.edit_subject);
        mUIContentEdit = findViewById(R.id.edit_content);

        String translatedTitle = getString(R.string.common_feedback_message_hint_1);
        // Joins the two hint strings with the platform line separator so the hint spans two lines.
        String newLine = System.getProperty("line.separator");
        String translatedContent = getString(R.string.common_feedback_message_hint_2);
        mUIContentEdit.setHint(translatedTitle + newLine + translatedContent);

        // The email must be non-empty and well formed, and both checks show the same error text.
        mValidators.add(new EditTextValidator(CreateTicketActivity.this, mUIEmailAddressEdit)
                .addExecutor(new NullOrEmptyValidation(CreateTicketActivity.this, getString(R.string.common_feedback_validate_email_error)))
                .addExecutor(new EmailValidation(CreateTicketActivity.this, getString(R.string.common_feedback_validate_email_error))));

        mValidators.add(new EditTextValidator(CreateTicketActivity.this, mUIUserNameEdit)
                .addExecutor(new NullOrEmptyValidation(CreateTicketActivity.this, getString(R.string.common_feedback_validate_name_error))));

        mValidators.add(new EditTextValidator(CreateTicketActivity.this, mUISubjectEdit)
                .addExecutor(new NullOrEmptyValidation(CreateTicketActivity.this, getString(R.string.common_feedback_validate_subject_error))));

        // The message must be non-empty and also pass a CharacterLengthValidation built with
        // Integer.MAX_VALUE and 20.
        mValidators.add(new EditTextValidator(CreateTicketActivity.this, mUIContentEdit)
                .addExecutor(new NullOrEmptyValidation(CreateTicketActivity.this, getString(R.string.common_feedback_validate_message_error)))
                .addExecutor(new CharacterLengthValidation(CreateTicketActivity.this, getString(R.string.common_feedback_validate_message_incorrect_characters_count), Integer.MAX_VALUE, 20)));

        final ImageButton btnAttach = findViewById(R.id.btnAttach);
        btnAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the limit again here as well as hiding the button.
                if (mUIAttachments.getChildCount() >= MAX_ATTACHMENTS_PER_MSG)
                    return;

                addAttachment(ATTACH_PICTURE);
            }
        });
        // Keeps the button's visibility in step with the count: adding the first attachment gives
        // 1 >= 1 and hides it, and removing it gives 0 and shows it again.
        mUIAttachments.setChildViewChangedListener(new AttachmentListView.ChildViewChangedListener() {
            @Override
            public void onChildViewChanged(boolean isAddingView) {
                if (mUIAttachments.getChildCount() >= MAX_ATTACHMENTS_PER_MSG)
                    btnAttach.setVisibility(View.GONE);
                else
                    btnAttach.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (mCreatedTicket == null) {
            // The send item is offered only while no ticket exists; after success,
            // configureResultView calls invalidateOptionsMenu, this branch is skipped and the item
            // disappears.
            getMenuInflater().inflate(R.menu.menu_feedback_creation, menu);
            return true;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_send_feedback) {
            sendFeedback();
        }

        return super.onOptionsItemSelected(item);
    }

    private void InitializeFields() {
        // Preferences hold the fields as name|email|subject. With three parts every field is
        // filled and focus goes to the message; with two parts the subject stays empty and takes
        // focus; with fewer parts nothing is filled.
        String userNameEmail = FreshdeskHelper.getInstance().getNameEmailFromPrefs(mContext);
        if (userNameEmail != null) {
            String[] nameEmailSubject = userNameEmail.split("\\|");
            if (nameEmailSubject.length >= 2) {
                mUIUserNameEdit.setText(nameEmailSubject[0]);
                mUIEmailAddressEdit.setText(nameEmailSubject[1]);

                if (nameEmailSubject.length >= 3) {
                    mUISubjectEdit.setText(nameEmailSubject[2]);
                    mUIContentEdit.requestFocus();
                } else {
                    mUISubjectEdit.requestFocus();
                }
            }
        } else {
            // With no saved entry, the form falls back to the extras and focuses the first empty
            // field, checking name, then email, then subject.
            mUIUserNameEdit.setText(mInitialUserName);
            mUIEmailAddressEdit.setText(mInitialUserEmail);
            mUISubjectEdit.setText("");

            if (TextUtils.isEmpty(mInitialUserName))
                mUIUserNameEdit.requestFocus();
            else if (TextUtils.isEmpty(mInitialUserEmail))
                mUIEmailAddressEdit.requestFocus();
            else
                mUISubjectEdit.requestFocus();
        }

        // reset current email address
        mCurrentEmail = mUIEmailAddressEdit.getText().toString();
    }

    private void hideKeyboard() {
        if (mUIContentEdit != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mUIContentEdit.getWindowToken(), 0);
        }
    }

    private void sendFeedback() {
        if (mInProgress.get())
            return;

        // Every validator runs without stopping at the first failure, so each invalid field shows
        // its own error at once; sending goes on only when all of them pass.
        int nValid = 0;
        for (EditTextValidator validator : mValidators) {
            if (validator.validate()) {
                nValid++;
            }
        }

        if (nValid != mValidators.size())
            return;

        hideKeyboard();

        //save user/email and subject to prefs for later reusability
        FreshdeskHelper.getInstance().saveNameEmailSubjectToPrefs(mContext, mUIUserNameEdit.getText().toString(), mUIEmailAddressEdit.getText().toString(), mUISubjectEdit.getText().toString());
        // Kept for sendReportToNeroService, which runs later on a background thread.
        mCurrentEmail = mUIEmailAddressEdit.getText().toString();
        // Only stores the ticket. Errors need no handling here, because doFinally's
        // configureResultView shows the failure toast whenever mCreatedTicket is still null.
        Observer<TicketEntity> mObserver = new Observer<TicketEntity>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                mCompositeDisposable.add(disposable);
            }

            @Override
            public void onNext(TicketEntity response) {
                mCreatedTicket = response;
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Runs on an io thread because subscribeOn moves the work inside create off the
                // main thread. Empty content ends the chain with an error, which reaches the user
                // as the failure toast.
                String contentToSend = getTranslateFeedbackMessage();
                if (contentToSend == null || TextUtils.isEmpty(contentToSend)) {
                    emitter.onError(new IllegalArgumentException());
                    return;
                }

                emitter.onNext(contentToSend);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showProgress();
                    }
                })
                .flatMap(new Function<String, ObservableSource<TicketEntity>>() {
                    @Override
                    public ObservableSource<TicketEntity> apply(String contentToSend) throws Exception {
                        TicketEntity ticketEntity = new TicketEntity(
                                mUIEmailAddressEdit.getText().toString(),
                                mUIUserNameEdit.getText().toString(),
                                mUISubjectEdit.getText().toString(),
                                contentToSend,
                                mInitialTags,
                                null);

                        // Picked attachments come first, followed by any attachments passed in by
                        // the caller.
                        List<Uri> attachments = new ArrayList<>(mUIAttachments.getAttachments());
                        if (mInitialAttachments != null)
                            attachments.addAll(mInitialAttachments);

                        return TicketMethods.getInstance().getCreateTicketObservable(mContext, ticketEntity, attachments).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends TicketEntity>>() {
                            @Override
                            public ObservableSource<? extends TicketEntity> apply(Throwable throwable) throws Exception {

                                // The error is always passed on unchanged. A 400 response also
                                // sends an error report, at most once per
                                // Configuration.TimeSpanMillsToSendErrorReportForFreshdesk.
                                if (throwable instanceof HttpException) {
                                    HttpException httpException = (HttpException) throwable;
                                    if (httpException.code() == 400) {
                                        try {

                                            // With a default of 0, the first 400 always reports.
                                            // The timestamp is saved only when the report post
                                            // succeeds, so a failed report is retried on the next
                                            // 400 even within the span.
                                            long lastErrorReportToNeroMillsTime = PreferenceUtility.getLong("COMMON_PREFERENCE_KEY_FRESHDESK_MILLSTIME_TO_SEND_ERRORREPORT_INVALID_PARAMS", 0L);
                                            if (System.currentTimeMillis() - lastErrorReportToNeroMillsTime > Configuration.TimeSpanMillsToSendErrorReportForFreshdesk) {
                                                //send error report if freshdesk returns 400 bad request error
                                                if (sendReportToNeroService(httpException)) {
                                                    PreferenceUtility.commitLong("COMMON_PREFERENCE_KEY_FRESHDESK_MILLSTIME_TO_SEND_ERRORREPORT_INVALID_PARAMS", System.currentTimeMillis());
                                                }
                                            }
                                        } catch (Exception ex) {
                                            // Report failures are only logged, so they never
                                            // replace the original HTTP error.
                                            Log.d(TAG, ex.getMessage());
                                        }
                                    }
                                }
                                return Observable.error(throwable);
                            }
                        });
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<TicketEntity, ObservableSource<TicketEntity>>() {
                    @Override
                    public ObservableSource<TicketEntity> apply(TicketEntity ticketEntity) throws Exception {
                        // The created ticket is followed by an update built from it, and the
                        // ticket emitted by the update is what onNext stores.
                        return TicketMethods.getInstance().getUpdateTicketObservable(ticketEntity.getUpdateTicket());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideProgress();
                        configureResultView();
                    }
                }).subscribe(mObserver);
    }

    /**
     * Parses the error body as JSON into ErrorEntity. If the response, the body or the JSON is
     * missing or unreadable, it falls back to the status code alone, for example description
     * "400". The post is synchronous, so this must run off the main thread, as it does inside the
     * chain; it returns whether the post succeeded.
     */
    private boolean sendReportToNeroService(HttpException httpException) throws IOException {
        ErrorEntity errorEntity = null;
        Gson gson = new Gson();
        try {
            String retVal = Objects.requireNonNull(Objects.requireNonNull(httpException.response()).errorBody()).string();
            errorEntity = gson.fromJson(retVal, ErrorEntity.class);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        } finally {
            if (errorEntity == null) {
                errorEntity = new ErrorEntity();
                errorEntity.description = String.valueOf(httpException.code());
            }
        }

        NeroReportedErrorEntity reportedError = new NeroReportedErrorEntity(mCurrentEmail, httpException.code(), errorEntity, mInitialTags);

        String json = gson.toJson(reportedError);

        return OkHttpClientManager.postSync(Configuration.URL_NERO_ERROR_REPORT, null, json).isSuccessful();
    }

    /**
     * Both branches open a chooser for ACTION_GET_CONTENT, and the request code tells
     * onActivityResult which kind of item was picked.
     */
    private void addAttachment(int attach_type) {
        if (attach_type == ATTACH_FILE) {
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select File"), ATTACH_FILE);
        } else if (attach_type == ATTACH_PICTURE) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.common_select_screenshot)), ATTACH_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only picture results are handled; a cancelled pick or a null Uri adds nothing.
        if (resultCode == RESULT_OK && requestCode == ATTACH_PICTURE) {
            Uri uri = data.getData();

            if (null != uri) {
                mUIAttachments.addView(new AttachmentView(this, mUIAttachments, uri, true));
            }
        }
    }

    private void showProgress() {
        // Set before the views change, so a second tap or back press is ignored at once.
        mInProgress.set(true);
        mUIMain.setVisibility(View.GONE);
        mUIProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mUIMain.setVisibility(View.VISIBLE);
        mUIProgress.setVisibility(View.GONE);
        mInProgress.set(false);
    }

    /**
     * On success, hides the form, shows the result view and, after 3000 ms, returns RESULT_OK with
     * "result_key_ticket_created" set to true and finishes. On failure, shows the form again with
     * its inputs intact and shows a toast.
     */
    private void configureResultView() {
        if (mCreatedTicket != null) {
            invalidateOptionsMenu();

            mUIMain.setVisibility(View.GONE);
            mUIResult.setVisibility(View.VISIBLE);

            // Handler() binds to the current thread's looper, which is the main thread here
            // because doFinally follows observeOn(mainThread).
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("result_key_ticket_created", true);
                    setResult(RESULT_OK, intent);

                    finish();
                }
            }, 3000L);
        } else {
            mUIMain.setVisibility(View.VISIBLE);
            mUIResult.setVisibility(View.GONE);
            Toast.makeText(CreateTicketActivity.this, getString(R.string.common_feedback_send_failed), Toast.LENGTH_LONG).show();
        }
    }

    // translates subject and message to English and appends them to the originals
    private String getTranslateFeedbackMessage() {
        // The untranslated message is returned when translation throws or does not give exactly
        // two results.
        String contentToSend = mUIContentEdit.getText().toString();//need send English message

        try {
            // Index 0 is the subject and index 1 the message; the switch below depends on this
            // order.
            List<String> strings = new ArrayList<>();
            strings.add(mUISubjectEdit.getText().toString());
            strings.add(mUIContentEdit.getText().toString());

            List<Translator.TranslationResult> translateResult = Translator.toResult(Translator.translate(strings));

            if (translateResult != null && 2 == translateResult.size()) {
                String translatedTitle = "";
                String translatedMessage = "";
                // For each result, the first translation whose target is "en", ignoring case, is
                // used. A null result or one with no English translation leaves that slot as an
                // empty string instead of stopping.
                for (int i = 0; i < translateResult.size(); i++) {
                    Translator.TranslationResult temp = translateResult.get(i);
                    if (temp == null || temp.getTranslations() == null) {
                        continue;
                    }

                    String sendStr = "";
                    for (Translator.Translation translation : temp.getTranslations()) {
                        if (translation.getTo().compareToIgnoreCase("en") == 0) {
                            sendStr = translation.getText();
                            break;
                        }
                    }

                    if (sendStr.isEmpty()) {
                        continue; // data error
                    }

                    switch (i) {
                        case 0:
                            translatedTitle = sendStr;
                            break;
                        case 1:
                            translatedMessage = sendStr;
                            break;
                        default:
                            break;
                    }
                }

                // append the original title/content to be sent
                contentToSend = composeFeedbackContentWithHTMLFormat(translatedTitle, translatedMessage);
            }
        } catch (Exception e) {
            // fall back to the original message
            e.printStackTrace();
        }

        return contentToSend;
    }

    /**
     * Builds a divider, the original subject and message, another divider and then the translated
     * pair, all separated by the platform line separator.
     */
    private String composeFeedbackContent(String translatedTitle, String translatedMessage) {
        String newLine = System.getProperty("line.separator");
        StringBuilder builder = new StringBuilder();

        String line = "----------------------------------------------------------------------------------------------";

        builder.append(line).append(newLine).append("Original:").append(newLine).append("Title: ").append(mUISubjectEdit.getText().toString()).append(newLine).append("Message: ").append(mUIContentEdit.getText().toString()).append(newLine);
        builder.append(line).append(newLine).append("Translated:").append(newLine).append("Title: ").append(translatedTitle).append(newLine).append("Message: ").append(translatedMessage);

        return builder.toString();
    }

    /**
     * Same layout as composeFeedbackContent, but with <br /> tags in place of line separators;
     * this is the form that getTranslateFeedbackMessage sends.
     */
    private String composeFeedbackContentWithHTMLFormat(String translatedTitle, String translatedMessage) {
        StringBuilder builder = new StringBuilder();
        String line = "----------------------------------------------------------------------------------------------";

        builder.append(line).append("<br />").append("Original:").append("<br />").append("Title: ").append(mUISubjectEdit.getText().toString()).append("<br />").append("Message: ").append(mUIContentEdit.getText().toString()).append("<br />");
        builder.append(line).append("<br />").append("Translated:").append("<br />").append("Title: ").append(translatedTitle).append("<br />").append("Message: ").append(translatedMessage);

        return builder.toString();
    }

}
