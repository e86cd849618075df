/*
 * Runs the login screen. On creation it reads a cached user row from a private SQLite database; if
 * one exists, it loads that row into the UserDetails and DashBoardDetails instances and opens
 * DashBoardActivity. Otherwise the form is wired up. A login click builds a GET URL from the
 * entered Id and password and passes it to UrlAsync, whose ProcessFinish callback sends the JSON
 * reply to AfterReceived. AfterReceived fills the same detail objects, rewrites the Users table
 * with one row and opens the dashboard. Runtime permissions are requested as a chain in which each
 * result callback triggers the next check. AfterReceived dismisses the progressDialog that the
 * login branch of onClick creates, so it must run after that click.
 */
package com.quamezo.noqueue;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamezo.noqueue.BackGround.UrlAsync;
import com.quamezo.noqueue.Model.DashBoardDetails;
import com.quamezo.noqueue.Model.Global;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.quamezo.noqueue.Model.UserDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the eye icon, login button and the two text links, and as
 * the UrlAsync.AsyncResponse that receives the login reply.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, UrlAsync.AsyncResponse {

    /**
     * Form fields, looked up in onCreate; onClick reads their text when the login button is
     * pressed.
     */
    private EditText MobileNumber, Password;
    private Button Login;
    private TextView ForgetPass, SignUp;
    ImageView PasswordEye;

    /**
     * Hold the raw Id and password read on the last login click; both start empty.
     */
    private String Id = "", Pass = "";
    /**
     * The one warning dialog that AlertDialoger reuses; a new one is built only when this is null
     * or not showing.
     */
    SweetAlertDialog aDialog;

    /**
     * Created and shown in the login branch of onClick, then dismissed at the end of
     * AfterReceived.
     */
    ProgressDialog progressDialog;

    /**
     * Handle opened in onCreate and written in AfterReceived, which keeps the Users table to a
     * single row by dropping and recreating it before each insert.
     */
    SQLiteDatabase mydatabase;
    private static final String DB_NAME = "NoQueue";
    private static final String LoginTable = "Users";
    Context context;
    Global global = Global.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        context = this;

        // MODE_PRIVATE keeps the database file inside the app's own storage; the file is created
        // on first launch.
        mydatabase = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);

        try {
            // The nine selected columns are read by position below, in this select order: index 0
            // is UserID, 6 is IsAdmin, 7 is FullName and 8 is AcceptAppointment.
            Cursor c = mydatabase.rawQuery("SELECT UserID,EmailAddress,UserRole,Status," +
                    "BusinessName,DomainName,IsAdmin,FullName,AcceptAppointment FROM " + LoginTable + "", null);

            // On a first run the Users table does not exist yet, so rawQuery throws and the empty
            // catch falls through to the form setup with nobody logged in.
            if (c.moveToFirst()) {
                do {
                    UserDetails details = UserDetails.getInstance();
                    DashBoardDetails dashBoardDetails = DashBoardDetails.getInstance();

                    details.SetIsAdmin(String.valueOf(c.getString(6)));
                    details.SetEmailAddress(String.valueOf(c.getString(1)));
                    details.SetUserRole(String.valueOf(c.getString(2)));
                    details.SetStatus(String.valueOf(c.getString(3)));
                    details.SetUserID(String.valueOf(c.getString(0)));
                    details.SetBusinessName(String.valueOf(c.getString(4)));
                    details.SetDomainName(String.valueOf(c.getString(5)));
                    dashBoardDetails.SetRegisterName(String.valueOf(c.getString(7)));
                    // AcceptAppointment is stored as text; a value that is not an integer makes
                    // parseInt throw, which skips the dashboard jump below and leaves the user on
                    // the form.
                    dashBoardDetails.SetAcceptAppointment(Integer.parseInt(c.getString(8)));

                    Intent i;
                    i = new Intent(this, DashBoardActivity.class);
                    startActivity(i);
                    // finish removes the login screen from the back stack, so Back from the
                    // dashboard does not return here.
                    finish();
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        }

        // finish() does not stop onCreate, so the form wiring, permission chain and font setup
        // below still run after a cached login.
        try {
            MobileNumber = (EditText) findViewById(R.id.MobileNumber);
            PasswordEye = (ImageView) findViewById(R.id.PasswordEye);
            Password = (EditText) findViewById(R.id.Password);
            Login = (Button) findViewById(R.id.btn_Login);
            ForgetPass = (TextView) findViewById(R.id.txt_ForgetPass);
            SignUp = (TextView) findViewById(R.id.txt_SignUp);


            Login.setOnClickListener(this);
            ForgetPass.setOnClickListener(this);
            SignUp.setOnClickListener(this);
            PasswordEye.setOnClickListener(this);
        } catch (Exception e) {
        }

        // Starts the permission chain with phone state; the SMS, contacts and call-log requests
        // follow from onRequestPermissionsResult.
        checkPermission();
        ToChangeFont();

        // Shows the launching intent's data URI as a toast when the screen is opened from a link;
        // a normal launch has no data, so getData returns null, toString throws and the catch
        // ignores it.
        try {
            Intent appLinkIntent = getIntent();
            String appLinkAction = appLinkIntent.getAction();
            Uri appLinkData = appLinkIntent.getData();
            Toast.makeText(context, appLinkData.toString(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    //Snack Bar method to show snacks bar in activity
    private void showSnack(boolean isConnected, String message) {
        // Uses green for a connected state and red otherwise. The ForSnackBar view stays hidden
        // for the same 2000 ms that the snackbar lasts.
        int color;
        if (isConnected) {
            color = R.color.colorTokenGreen;
        } else {
            color = R.color.colorTokenRed;
        }
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.ForSnackBar), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(color));
        // snackbar_text is the design library's id for the snackbar's message view; the text is
        // forced to white so it reads on either background.
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
        // Replaces the LENGTH_LONG duration with 2000 ms, so the snackbar ends when the delayed
        // Runnable below makes ForSnackBar visible again.
        snackbar.setDuration(2000);

        findViewById(R.id.ForSnackBar).setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.ForSnackBar).setVisibility(View.VISIBLE);
            }
        }, 2000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.PasswordEye:
                // The eye's tag string records the current mode. Any tag other than "Invisible"
                // switches to the masked state, and the other branch tags it "Visible".
                if (!PasswordEye.getTag().equals("Invisible")) {
                    PasswordEye.setImageResource(R.drawable.ic_invisible);
                    PasswordEye.setTag("Invisible");

                    Password.setInputType(InputType.TYPE_CLASS_TEXT);
                    // A text class with the password variation, plus PasswordTransformationMethod,
                    // renders the entered characters as dots.
                    Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    PasswordEye.setImageResource(R.drawable.ic_view);
                    PasswordEye.setTag("Visible");

                    // Only the input type is changed here; the transformation method set by the
                    // other branch is not touched.
                    Password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.btn_Login:
                Id = MobileNumber.getText().toString();
                Pass = Password.getText().toString();
                // The credentials prompt appears only when both fields are empty; if just one is
                // empty, the length check below handles it.
                if (Id.length() == 0 && Pass.length() == 0) {
                    AlertDialoger("Login Failed !!", getResources().getString(R.string.PleaseEnterYourCredentials));
                } else {
                    // The lengths are measured before trim(). For example, a 10-character number
                    // with an 8-character password passes, while a 9-digit number fails. Spaces
                    // typed at either end count toward these minimums but are trimmed from the
                    // URL.
                    if (Id.length() >= 10 && Pass.length() >= 8) {
                        progressDialog = new ProgressDialog(this);
                        progressDialog.show();
                        // Uri.encode percent-escapes reserved characters, so a password containing
                        // "&" or "=" cannot split or rewrite the query string. The base comes from
                        // the LoginUrls string resource.
                        String Url = getResources().getString(R.string.LoginUrls) + "MobileLogin?Id="
                                + Uri.encode(Id.trim()) + "&password=" + Uri.encode(Pass.trim());

                        // The reply comes back through ProcessFinish, which ignores the "Login"
                        // identity tag and forwards everything to AfterReceived.
                        new UrlAsync(this, Url, this, "Login").execute("");
                    } else {
                        AlertDialoger("Login Failed !!", getResources().getString(R.string.TheCredentialsYouEnteredWereNotCorrect));
                    }
                }
                break;
            case R.id.txt_ForgetPass:
                Intent i;
                i = new Intent(this, ForgotPassword.class);
                startActivity(i);
                // The login screen finishes on the way to ForgotPassword, so it does not stay on
                // the back stack.
                finish();
                break;
            case R.id.txt_SignUp:
                // Sends a VIEW intent so a browser or another app opens the sign-up page; the
                // login screen stays open.
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW",
                                Uri.parse("http://signup.example/"));
                startActivity(viewIntent);
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkPermission() {
        // Below Android M, permissions are granted at install time, so no runtime request is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            // When a rationale is due, a dialog explains why before asking. Its Yes button sends
            // request 123, and its No button does nothing, which ends the chain there.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    (Activity) context, Manifest.permission.READ_PHONE_STATE)) {

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle("Permission necessary");
                alertBuilder.setMessage("Phone Permission is necessary to proceed!!!");
                alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(
                                (Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 123);
                    }
                });
                alertBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = alertBuilder.create();
                alert.show();
            } else {
                ActivityCompat.requestPermissions(
                        (Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, 123);
            }
            // Returns false whenever a request has been sent; the outcome arrives later in
            // onRequestPermissionsResult under code 123.
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkPermissionSMS() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    (Activity) context, Manifest.permission.RECEIVE_SMS)) {

                ActivityCompat.requestPermissions(
                        (Activity) context, new String[]{Manifest.permission.RECEIVE_SMS}, 124);
            } else {
                ActivityCompat.requestPermissions(
                        (Activity) context, new String[]{Manifest.permission.RECEIVE_SMS}, 124);
            }
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkPermissionContact() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    (Activity) context, Manifest.permission.READ_CONTACTS)) {

                ActivityCompat.requestPermissions(
                        (Activity) context, new String[]{Manifest.permission.READ_CONTACTS}, 125);
            } else {
                ActivityCompat.requestPermissions(
                        (Activity) context, new String[]{Manifest.permission.READ_CONTACTS}, 125);
            }
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean checkPermissionReadLog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    (Activity) context, Manifest.permission.READ_CALL_LOG)) {

                ActivityCompat.requestPermissions(
                        (Activity) context, new String[]{Manifest.permission.READ_CALL_LOG}, 126);
            } else {
                ActivityCompat.requestPermissions(
                        (Activity) context, new String[]{Manifest.permission.READ_CALL_LOG}, 126);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each code moves the chain on whether the permission was granted or denied: 123 calls
        // checkPermissionSMS, 124 calls checkPermissionContact, 125 calls checkPermissionReadLog
        // and 126 stops. If a check finds its permission already granted, it returns true without
        // a request, so no callback arrives and later links are not asked in that pass.
        switch (requestCode) {
            case 123:
                try {
                    String[] requestedPermissions = {Manifest.permission.READ_PHONE_STATE};
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        String permission = requestedPermissions[i];
                        // grantResults is indexed by the local one-item array. If the request was
                        // interrupted and the array is empty, this throws, the catch shows the
                        // message as a toast, and the next check is skipped.
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean ischeck = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                ischeck = shouldShowRequestPermissionRationale(permission);

                            if (!ischeck && Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                            }
                        } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            //Permission is granted
                        }
                    }
                    checkPermissionSMS();
                } catch (Exception ex) {
                    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return;
            case 124:
                try {
                    String[] requestedPermissions = {Manifest.permission.RECEIVE_SMS};
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        String permission = requestedPermissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean ischeck = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                ischeck = shouldShowRequestPermissionRationale(permission);

                            if (!ischeck && Manifest.permission.RECEIVE_SMS.equals(permission)) {
                            }
                        } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                        }
                    }
                    checkPermissionContact();
                } catch (Exception ex) {
                    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return;
            case 125:
                try {
                    String[] requestedPermissions = {Manifest.permission.READ_CONTACTS};
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        String permission = requestedPermissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean ischeck = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                ischeck = shouldShowRequestPermissionRationale(permission);
                            if (!ischeck && Manifest.permission.READ_CONTACTS.equals(permission)) {
                            }
                        } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        }
                    }
                    checkPermissionReadLog();
                } catch (Exception ex) {
                    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return;
            case 126:
                try {
                    String[] requestedPermissions = {Manifest.permission.READ_CALL_LOG};
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        String permission = requestedPermissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            boolean ischeck = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                ischeck = shouldShowRequestPermissionRationale(permission);
                            if (!ischeck && Manifest.permission.READ_CALL_LOG.equals(permission)) {
                            }
                        } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    //interface
    @Override
    public void ProcessFinish(String output, JSONObject jsonObject, String Identity) {
        // Every UrlAsync reply goes to AfterReceived; output is used only as the error text when
        // no JSON object arrived.
        AfterReceived(jsonObject, output);
    }

    //after result from Url action
    public void AfterReceived(JSONObject jsonObj, String result) {
        // A null JSON object means the request produced no parseable reply, and the raw result
        // string becomes the dialog message.
        if (jsonObj != null) {
            try {
                DashBoardDetails dashBoardDetails = DashBoardDetails.getInstance();
                UserDetails details = UserDetails.getInstance();

                // getString throws JSONException for any missing key, which lands in the
                // InvalidResponse branch. A JSON null is returned as the text "null", which the
                // email check below relies on.
                details.SetIsAdmin(String.valueOf(jsonObj.getString("IsAdmin")));
                details.SetEmailAddress(String.valueOf(jsonObj.getString("EmailId")));
                details.SetUserRole(String.valueOf(jsonObj.getString("UserRole")));
                details.SetStatus(String.valueOf(jsonObj.getString("Status")));
                dashBoardDetails.SetRegisterName(String.valueOf(jsonObj.getString("FullName")));
                dashBoardDetails.SetDisplayName(String.valueOf(jsonObj.getString("DisplayName")));
                details.SetUserID(String.valueOf(jsonObj.getString("UserId")));
                // Business name and type are joined with one space, so a reply with BusinessName
                // "Name" and BusinessType "Type" stores "Name Type".
                details.SetBusinessName(jsonObj.getString("BusinessName") + " " + jsonObj.getString("BusinessType"));
                details.SetDomainName(String.valueOf(jsonObj.getString("DomainName")));
                dashBoardDetails.SetAcceptAppointment(0);

                // A reply whose EmailId is the text "null", in any case, counts as a failed login,
                // so nothing is cached.
                if (details.getEmailAddress().toLowerCase().equals("null")) {
                    AlertDialoger("Login Failed !!", getResources().getString(R.string.InvalidUsernameOrPassword));
                } else {
                // Dropping and recreating the table leaves exactly one row after the insert, which
                // is the row onCreate later reads to skip this screen.
                mydatabase.execSQL("DROP TABLE IF EXISTS " + LoginTable);
                mydatabase.execSQL("CREATE TABLE IF NOT EXISTS " + LoginTable + "(UserID VARCHAR," +
                        "EmailAddress VARCHAR,UserRole VARCHAR,Status VARCHAR,BusinessName VARCHAR," +
                        "DomainName VARCHAR, IsAdmin VARCHAR,FullName VARCHAR,AcceptAppointment VARCHAR," +
                        "AutoQueuing VARCHAR,AutoReject VARCHAR);");

                // Nine bound values fill the columns onCreate reads, and the two trailing literals
                // set AutoQueuing and AutoReject to '0'. The stored AcceptAppointment is 1 when
                // getAcceptAppointment() reports false and 0 otherwise.
                mydatabase.execSQL("INSERT INTO " + LoginTable + " VALUES(?,?,?,?,?,?,?,?,?,'0','0');",
                        new Object[]{String.valueOf(details.getUserID()), String.valueOf(details.getEmailAddress()),
                                String.valueOf(details.getUserRole()), String.valueOf(details.getStatus()),
                                String.valueOf(details.getBusinessName()), String.valueOf(details.getDomainName()),
                                String.valueOf(details.getIsAdmin()), String.valueOf(dashBoardDetails.getRegisterName()),
                                String.valueOf(dashBoardDetails.getAcceptAppointment() == false ? 1 : 0)});

                    Intent i;
                    i = new Intent(this, DashBoardActivity.class);
                    startActivity(i);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AlertDialoger("Login Failed !!", getResources().getString(R.string.InvalidResponse));
            } catch (Exception ex){
                // Any other failure, such as a database error or a null email making toLowerCase
                // throw, is judged by the email held in UserDetails. A missing or "null" email
                // reports invalid credentials; otherwise the dashboard opens, possibly without the
                // row being saved.
                String email = UserDetails.getInstance().getEmailAddress();
                if (email == null || email.toLowerCase().equals("null")) {
                    AlertDialoger("Login Failed !!", getResources().getString(R.string.InvalidUsernameOrPassword));
                } else {
                    Intent i;
                    i = new Intent(this, DashBoardActivity.class);
                    startActivity(i);
                    finish();
                }
            }

        } else {
            AlertDialoger("Login Failed !!", result);
        }
        // Runs on every path, including after finish, so the spinner from onClick never outlives
        // the reply.
        progressDialog.dismiss();
    }

    //To Change Font of Layout
    public void ToChangeFont() {
        // The two links and the button are styled in separate try blocks, so a failure on the
        // links still lets the button get the font. Each failure shows a red snackbar.
        try {
            TextView[] textViews = {
                    (TextView) findViewById(R.id.txt_ForgetPass),
                    (TextView) findViewById(R.id.txt_SignUp)};

            for (int i = 0; i < textViews.length; i++) {
                // The asset is reloaded on each pass; its file name must match a font in the app's
                // assets folder, or createFromAsset throws.
                Typeface font = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
                textViews[i].setTypeface(font);
            }
        } catch (Exception ex) {
            showSnack(false, getResources().getString(R.string.ErrorOccurredWhileSettingFont));
        }

        try {
            Typeface font = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
            Button btn_Login = (Button) findViewById(R.id.btn_Login);
            btn_Login.setTypeface(font);
        } catch (Exception ex) {
            showSnack(false, getResources().getString(R.string.ErrorOccurredWhileSettingFont));
        }
    }

    //keyboard visibility
    private void CheckKeyboardVisibility() {
        //Hides the keyboard on every layout change, whether it is open or closed
        getWindow().getCurrentFocus().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // r receives the visible part of the window, whose bottom edge moves up when a
                // keyboard covers the screen.
                Rect r = new Rect();
                getWindow().getCurrentFocus().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getCurrentFocus().getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // For example, with a root height of 1920 and r.bottom at 1100, keypadHeight is
                // 820, which is above 288 (15% of 1920), so the keyboard is taken to be open.
                if (keypadHeight > screenHeight * 0.15) {
                    // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    InputMethodManager inputManager =
                            (InputMethodManager) LoginActivity.this.
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                    // HIDE_NOT_ALWAYS hides the keyboard unless it was opened explicitly by the
                    // user.
                    inputManager.hideSoftInputFromWindow(
                            LoginActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    // keyboard is closed
                    InputMethodManager inputManager =
                            (InputMethodManager) LoginActivity.this.
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Same call as the open branch, so the result does not depend on which side of
                    // the threshold the layout falls.
                    inputManager.hideSoftInputFromWindow(
                            LoginActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    //Alert dialog
    public void AlertDialoger(String Title, String Content) {
        try {
            // A dialog that is already showing is left in place, so a second failure message
            // arriving while it is visible is dropped.
            if (aDialog == null || !aDialog.isShowing()) {
                aDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                aDialog.setTitleText(Title);
                aDialog.setContentText(Content);
                aDialog.setConfirmText("Ok");
                aDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Confirming dismisses the shared dialog, so the next AlertDialoger call
                        // builds a fresh one.
                        aDialog.dismiss();
                    }
                })
                        .setCancelClickListener(null)
                        .show();
            }
        } catch (Exception e) {
            // If building or showing the dialog throws, it is rebuilt here without the showing
            // check.
            aDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            aDialog.setTitleText(Title);
            aDialog.setContentText(Content);
            aDialog.setConfirmText("Ok");
            aDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    aDialog.dismiss();
                }
            })
                    .setCancelClickListener(null)
                    .show();
        }
    }
}
