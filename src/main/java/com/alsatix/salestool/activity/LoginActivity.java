/*
 * Runs the sales tool's sign-in screen. It sets default preferences, lets the user set the sync
 * server by scanning an encrypted QR code, and logs in either online or against the local user
 * table. Online login chains three asynchronous calls (authenticate, syncDevice, me), each started
 * from the previous call's success callback. On a first sync, or when a different user logs in, it
 * downloads all data under a horizontal progress dialog before opening HomeActivity. The
 * progressDialog field is shared by every path, and hideProgressDialog closes whichever dialog it
 * holds at the moment.
 */
package com.alsatix.salestool.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.entity.User;
import com.alsatix.salestool.entity.Usuario;
import com.alsatix.salestool.service.HttpHandler;
import com.alsatix.salestool.service.SalestoolService;
import com.alsatix.salestool.service.SyncEntity;
import com.alsatix.salestool.service.SyncService;
import com.alsatix.salestool.service.SyncServiceResponseHandler;
import com.alsatix.salestool.util.DefaultCrypto;
import com.alsatix.salestool.util.Hashes;
import com.alsatix.salestool.util.NetworkUtil;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.SimpleAlert;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;

import me.dm7.barcodescanner.zbar.BarcodeFormat;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Request code given to startActivityForResult for the barcode reader; onActivityResult acts
     * only on results that carry this code.
     */
    public static final int CODE_READER_REQUEST = 9990;

    private EditText editTextUser;
    private EditText editTextPassword;

    /**
     * Shared by authenticate, authenticateLocal and the sync step; it is reassigned to the sync
     * dialog mid-login, so hideProgressDialog acts on the most recently assigned dialog.
     */
    private ProgressDialog progressDialog;
    private SyncService service;
    private Preferences prefs;
    private Button btnReadCode;
    /**
     * Collects names of entities whose sync reported failure; recreated at the start of each sync
     * run and read once in onFinish to build the warning text.
     */
    private ArrayList<String> syncStatusErrorList;

    /**
     * Only one of these two panels is visible at a time: the setup panel asks for a QR code, the
     * fields panel holds the login form.
     */
    private ScrollView layoutFields;
    private RelativeLayout layoutSetup;

    private ImageButton imageButtonConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title feature is requested before super.onCreate and setContentView because Android
        // rejects window feature requests once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        imageButtonConfig = (ImageButton)findViewById(R.id.loginImageButtonConfig);

        imageButtonConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfiguracoesActivity();
            }
        });

        prefs = new Preferences(this);
        // No last sync date means the device has never completed a sync, so all four
        // customer-document checks are switched on until a sync supplies other values.
        if( prefs.getLastSyncDate() == null ) {
            prefs.setParamCustomerDocumentRequired(true);
            prefs.setParamCustomerDocumentValidate(true);
            prefs.setParamCustomerDocumentExistsCheck(true);
            prefs.setParamCustomerDocumentMask(true);
        }

        // Host and web-service type fall back to string resources only when unset, so values saved
        // from a scanned QR code survive later launches.
        if( prefs.getDefaultSyncHost() == null ) {
            prefs.setDefaultSyncHost(getResources().getString(R.string.default_sync_host));
        }
        if( prefs.getDefaultWsType() == null ) {
            prefs.setDefaultWsType(getResources().getString(R.string.default_ws_type));
        }

        layoutFields = (ScrollView)findViewById(R.id.layoutFields);
        layoutSetup = (RelativeLayout)findViewById(R.id.layoutSetup);

        imageButtonConfig.setVisibility(View.GONE);
        // The setup panel shows only while no sync host is stored; otherwise the login fields are
        // shown with a fade-in animation.
        if( prefs.getDefaultSyncHost() == null ) {
            layoutSetup.setVisibility(View.VISIBLE);
            layoutFields.setVisibility(View.GONE);
        } else {
            layoutSetup.setVisibility(View.GONE);
            layoutFields.setVisibility(View.VISIBLE);
            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            layoutFields.startAnimation(fadeIn);
        }

        if( prefs.getLastSyncDate() == null && prefs.getDefaultUserId() == null ) {
        }

        btnReadCode = (Button)findViewById(R.id.btnReadCode);
        btnReadCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, BarcodeReaderActivity.class);
                // The scanner is limited to QR codes by passing that format's id; the scanned text
                // comes back in onActivityResult under BarcodeReaderActivity.RESULT.
                intent.putExtra(
                        BarcodeReaderActivity.CODE_FORMAT,
                        BarcodeFormat.QRCODE.getId());
                startActivityForResult(intent, CODE_READER_REQUEST);
            }
        });

        TextView tvVersion = (TextView)findViewById(R.id.loginTextViewVersion);
        // Any failure reading package info leaves the version label blank instead of stopping the
        // screen; for example, versionName 1.2 and versionCode 5 display as v1.2 (5).
        try {
            PackageManager pMgr = getPackageManager();
            String versionName = pMgr.getPackageInfo(getPackageName(), 0 ).versionName;
            int versionCode = pMgr.getPackageInfo( getPackageName(), 0 ).versionCode;
            tvVersion.setText("v"+versionName+" ("+versionCode+")");
        } catch( Exception ex ) {
            tvVersion.setText("");
            ex.printStackTrace();
        }


        editTextUser = (EditText)findViewById(R.id.loginEditTextUser);
        editTextPassword = (EditText)findViewById(R.id.loginEditTextPassword);

        Button btLogin = (Button)findViewById(R.id.loginButtonLogin);
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a previous sync there is no local user data to check, so a first login
                // needs the network; after a sync, the presence of a network chooses between
                // authenticate and authenticateLocal.
                if( prefs.getLastSyncDate() == null ) {
                    if (NetworkUtil.haveNetworkConnection(LoginActivity.this)) {
                        authenticate();
                    } else {
                        SimpleAlert.showErrorAlert(LoginActivity.this, "Para sincronizar o seu dispositivo pela primeira vez é necessário estar conectado a internet. Verifique sua conexão e tente novamente.");
                    }
                } else {
                    if (NetworkUtil.haveNetworkConnection(LoginActivity.this)) {
                        authenticate();
                    } else {
                        authenticateLocal();
                    }
                }
            }
        });

        service = new SyncService(this);

        // A stored user id together with a sync date marks an earlier completed login, so the form
        // is skipped and HomeActivity opens; finish drops this screen from the back stack.
        if( prefs.getDefaultUserId() != null && prefs.getLastSyncDate() != null ) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case (CODE_READER_REQUEST) :
                // A cancelled scan or a missing result intent is ignored without any message.
                if (resultCode == Activity.RESULT_OK && data != null ) {
                    try {
                        String qrcodeContent = data.getStringExtra(BarcodeReaderActivity.RESULT);

                        DefaultCrypto crypt = new DefaultCrypto();
                        // The QR payload is an encrypted JSON object; a decryption or parse
                        // failure lands in the catch below and shows the invalid-QR toast.
                        JSONObject json = new JSONObject(crypt.decrypt(qrcodeContent));

                        // Only host is required; type defaults to regular when absent or JSON
                        // null, and a user value, if present, fills the user field and moves focus
                        // to the password.
                        if( !json.has("host") ) {
                            throw new Exception("Código inválido, por favor, tente novamente.");
                        }
                        String host = json.getString("host");
                        String type = "regular";
                        if( json.has("type") && !json.isNull("type") ) {
                            type = json.getString("type");
                        }
                        if( json.has("user") && !json.isNull("user") ) {
                            editTextUser.setText(json.getString("user"));
                            editTextPassword.requestFocus();
                        }

                        // Preferences are written only after host and type have been read, so a
                        // code missing host leaves the previously stored server untouched.
                        prefs.setDefaultSyncHost(host);
                        prefs.setDefaultWsType(type);

                        layoutSetup.setVisibility(View.GONE);
                        layoutFields.setVisibility(View.VISIBLE);
                        Animation fadeIn = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.fade_in);
                        layoutFields.startAnimation(fadeIn);
                    } catch( Exception e ) {
                        Toast.makeText(this, "QRCode inválido", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Offline login checks the typed password against the stored user's password through
     * Usuario.checkPassword. On success it opens HomeActivity without finishing this activity.
     */
    public void authenticateLocal() {
        // Empty fields stop the login here with inline errors, before any dialog is shown.
        if (!checkUserCredentials()) return;

        String user = editTextUser.getText().toString();
        String pwd = editTextPassword.getText().toString();

        progressDialog = ProgressDialog.show(LoginActivity.this, null, "Autenticando...");

        // The typed username is looked up in the local table; a null result leads to the not-found
        // alert.
        final Usuario usuario = Usuario.findByUsername(user);
        if( usuario != null ) {
            // criptografa senha e compara
            try {
                // A wrong password is thrown as an exception so it follows the same catch path and
                // generic error alert as any other failure.
                if (!Usuario.checkPassword(pwd, usuario.getPassword(), true)) {
                    throw new Exception("Senha inválida");
                }
                // The User built from the local row becomes the session user in Preferences, as
                // the online path does with the server response.
                User u = new User(usuario);
                prefs.setUser(u);
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            } catch( Exception e ) {
                hideProgressDialog();
                SimpleAlert.showErrorAlert(LoginActivity.this, "Ocorreu um erro ao autenticar o usuário na base local. Entre em contato com o suporte.");
            }

        } else {
            hideProgressDialog();
            SimpleAlert.showErrorAlert(LoginActivity.this, "Usuário não encontrado na base local.");
        }
    }

    /**
     * Online login. Each stage's failure callbacks hide the dialog and report the error, and a
     * later stage starts only from the previous stage's success callback.
     */
    public void authenticate() {
        Log.e("AUTHENTICATE","AUTHENTICATE.......................... ");
        if (!checkUserCredentials()) return;

        // An existing dialog is reused and reshown rather than stacking a second one on top of it.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, "Autenticando...");
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.setMessage("Autenticando...");
            } else {
                progressDialog.setMessage("Autenticando...");
                progressDialog.show();
            }
        }

        final String user = editTextUser.getText().toString();
        final String pwd = editTextPassword.getText().toString();

        try {
            // Only the SHA-256 hash of the password is sent to the server, never the typed text.
            SalestoolService.authenticate(SalestoolService.RequestType.ASYNC, user, Hashes.sha256(pwd), new SalestoolService.AuthorizationResponseHandler() {
                @Override
                public void onSuccess(String token, long expiration) {

                    try {
                        SalestoolService.syncDevice(SalestoolService.RequestType.ASYNC, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                try {

                                    // Keeps the display awake from this point, so a long first
                                    // sync is not interrupted by the screen turning off.
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                                    // A missing, null or false authorized flag means the device is
                                    // not activated, and the chain stops here without calling me.
                                    if( response.isNull("authorized") || !response.getBoolean("authorized") ) {
                                        hideProgressDialog();
                                        SimpleAlert.showErrorAlert(LoginActivity.this, "Este dispositivo ainda não foi ativado. Entre em contato com o administrador do sistema.");
                                        return;
                                    }

                                    SalestoolService.me(SalestoolService.RequestType.ASYNC, new JsonHttpResponseHandler() {

                                        @Override
                                        public void onFinish() {
                                            hideProgressDialog();
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                            try {

                                                // The profile comes from the me response, and the
                                                // same SHA-256 hash sent at login is stored with it.
                                                User u = new User(response);
                                                u.setPasswordHashed(Hashes.sha256(pwd));
                                                prefs.setUser(u);
                                                prefs.setDefaultUserId(u.getId());

                                                // A full download runs when the device has never
                                                // synced or when this user id differs from the last
                                                // logged user's; otherwise HomeActivity opens and
                                                // this screen finishes. Example: user 7 logging in
                                                // after user 5 triggers a sync.
                                                if( prefs.getLastSyncDate() == null || !u.getId().equals(prefs.getLastLoggedUserId()) ) {
                                                    progressDialog = createSyncProgressDialog();
                                                    progressDialog.show();

                                                    // Reset for every run so that failures from an
                                                    // earlier attempt do not appear in this run's
                                                    // warning.
                                                    syncStatusErrorList = new ArrayList<String>();
                                                    service.getData(new SyncServiceResponseHandler() {
                                                        @Override
                                                        public void onStartOperation(SyncEntity entity) {
                                                        }

                                                        @Override
                                                        public void onProgress(SyncEntity entity, int total, int count) {}

                                                        @Override
                                                        public void onFinishOperation(SyncEntity entity, Boolean status) {
                                                            if( !status ) {
                                                                syncStatusErrorList.add(entity.name());
                                                            }

                                                            // Each finished entity moves the bar by a fixed
                                                            // step, 8 normally or 11 in integration mode; after
                                                            // five operations the bar reads 40, or 55 in
                                                            // integration mode.
                                                            int progressVar = 8;
                                                            if( prefs.isIntegration() ) {
                                                                progressVar = 11;
                                                            }

                                                            int p = progressDialog.getProgress();
                                                            progressDialog.setProgress(p + progressVar);
                                                            Log.d("OPERATION_FINISH", "Entity: "+entity.toString() + " - Status: "+status.toString());
                                                        }

                                                        @Override
                                                        public void onFinish() {
                                                            hideProgressDialog();

                                                            // The sync date is recorded even when some entities
                                                            // failed, so the device counts as synced from now on
                                                            // and later launches can skip this screen.
                                                            prefs.setLastSyncDate(new Date());

                                                            // Failed names are joined with a comma and a space;
                                                            // failures for A and then B produce "A, B".
                                                            String listErrors = "";
                                                            if( syncStatusErrorList.size() > 0 ) {
                                                                for( String s : syncStatusErrorList ) {
                                                                    listErrors += (!listErrors.isEmpty() ? ", " : "")+ s;
                                                                }
                                                            }

                                                            // The stock refresh runs only for one flavor value,
                                                            // as a background task that runs alongside the
                                                            // completion alert.
                                                            if(prefs.getFlavorAppValue().equals("neosimportadora")) {
                                                                SyncUpdateStockFilial syncUpdateStockFilial = new SyncUpdateStockFilial();
                                                                syncUpdateStockFilial.execute();
                                                            }

                                                            // Both alerts open HomeActivity from their button,
                                                            // but unlike the no-sync branch this activity is not
                                                            // finished.
                                                            if( !listErrors.isEmpty() ) {

                                                                SimpleAlert.showSimpleAlert(LoginActivity.this, "Incompleto", "A sincronia não foi realizada totalmente para "+listErrors+". Tente novamente!", "Fechar", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                                                    }
                                                                });

                                                            } else {

                                                                SimpleAlert.showSimpleAlert(LoginActivity.this, "Concluído", "Sincronização concluída!", "Continuar", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                                                    }
                                                                });

                                                            }

                                                        }
                                                    });
                                                } else {
                                                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                                    finish();
                                                }

                                            } catch (Exception ex) {
                                                // Errors raised while handling the profile are
                                                // reported with a null body, so showErrorAlert falls
                                                // back to the exception's own message.
                                                ex.printStackTrace();
                                                showErrorAlert("", statusCode, headers, null, ex);
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                            // Each failure variant turns its JSON error body into
                                            // bytes so that showErrorAlert can pull the server's
                                            // message field out of it.
                                            hideProgressDialog();
                                            throwable.printStackTrace();
                                            byte[] bytes = (errorResponse != null ? errorResponse.toString().getBytes() : null);
                                            showErrorAlert("", statusCode, headers, bytes, throwable);
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                            hideProgressDialog();
                                            throwable.printStackTrace();
                                            byte[] bytes = (errorResponse != null ? errorResponse.toString().getBytes() : null);
                                            showErrorAlert("", statusCode, headers, bytes, throwable);
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            hideProgressDialog();
                                            throwable.printStackTrace();
                                            showErrorAlert("", statusCode, headers, responseString.getBytes(), throwable);
                                        }

                                    });
                                } catch (Exception ex) {
                                    // Errors inside the syncDevice success handler, such as
                                    // reading the authorized flag, are reported with an empty
                                    // body, which makes the alert use the exception text.
                                    hideProgressDialog();
                                    showErrorAlert("", statusCode, headers, "".getBytes(), ex);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                hideProgressDialog();
                                throwable.printStackTrace();
                                byte[] bytes = (errorResponse != null ? errorResponse.toString().getBytes() : null);
                                showErrorAlert("", statusCode, headers, bytes, throwable);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                hideProgressDialog();
                                throwable.printStackTrace();
                                byte[] bytes = (errorResponse != null ? errorResponse.toString().getBytes() : null);
                                showErrorAlert("", statusCode, headers, bytes, throwable);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)  {
                                hideProgressDialog();
                                throwable.printStackTrace();
                                showErrorAlert("", statusCode, headers, responseString.getBytes(), throwable);
                            }
                        });
                    } catch (Exception ex) {
                        // Catches exceptions thrown while the syncDevice request is being started,
                        // as opposed to failures reported later through callbacks.
                        hideProgressDialog();
                        ex.printStackTrace();
                        SimpleAlert.showErrorAlert(LoginActivity.this, ex.getLocalizedMessage());
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Authentication failures prefix the alert with a fixed login-error line
                    // before the server or exception message.
                    throwable.printStackTrace();
                    hideProgressDialog();
                    showErrorAlert("Erro ao autenticar usuário. \n", statusCode, headers, bytes, throwable);
                }

                @Override
                public void onFinish() {
                }
            });
        } catch( Exception ex ) {
            // Catches exceptions thrown before the request is sent, such as from hashing or from
            // starting the request.
            hideProgressDialog();
            ex.printStackTrace();
            SimpleAlert.showErrorAlert(this, ex.getLocalizedMessage());
        }
    }

    public void showConfiguracoesActivity() {
        startActivity(new Intent(this, ConfiguracoesActivity.class));
    }

    /**
     * Does nothing when no dialog has been created yet or the current one is already closed.
     */
    public void hideProgressDialog() {
        if( progressDialog != null && progressDialog.isShowing() ) {
            progressDialog.dismiss();
        }
    }

    /**
     * Both fields are checked before returning so both errors can show together; the user name is
     * trimmed but the password is not, so a password of spaces passes.
     */
    private boolean checkUserCredentials() {
        boolean isFieldsOk = true;

        if (editTextUser.getText().toString().trim().isEmpty()) {
            editTextUser.setError("Campo obrigatório");
            isFieldsOk = false;
        }

        if (editTextPassword.getText().toString().isEmpty()) {
            editTextPassword.setError("Campo obrigatório");
            isFieldsOk = false;
        }
        return isFieldsOk;
    }

    /**
     * Prefers the server's message field from a JSON body; an empty body, non-JSON text or a
     * missing field falls back to the throwable's localized message, and both are prefixed with
     * msg.
     */
    private void showErrorAlert(String msg, int statusCode, Header[] headers, byte[] body, Throwable error) {
        try {

            if( body == null || body.length <= 0 ) {
                throw new Exception("Invalid response body");
            }

            JSONObject obj = new JSONObject(new String(body));
            SimpleAlert.showErrorAlert(this, msg + obj.getString("message"));

        } catch (Exception ex) {
            ex.printStackTrace();
            SimpleAlert.showErrorAlert(this, msg + error.getLocalizedMessage());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The login menu is inflated only when a menu object is provided; returning true shows it.
        if (menu != null) {
            getMenuInflater().inflate(R.menu.login, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The settings item is consumed here with no action; other items go to the default
        // handling.
        if( item.getItemId() == R.id.action_settings ) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A determinate horizontal dialog lets the fixed steps from onFinishOperation show as a
     * growing bar; touches outside it do not close it.
     */
    public ProgressDialog createSyncProgressDialog() {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle("Sincronizando");
        pd.setMessage("Aguarde, os dados estão sendo sincronizados pela primeira vez...");
        pd.setIndeterminate(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCanceledOnTouchOutside(false);
        return pd;
    }

    /**
     * Background task that downloads a stock list and updates local Produto stock for entries
     * matching the logged user's branch code, with its own spinner dialog separate from the
     * activity's progressDialog.
     */
    private class SyncUpdateStockFilial extends AsyncTask<String, Void, String> {
        final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
        /**
         * Set only when the whole list parses and is processed; onPostExecute reads it to decide
         * whether to warn the user.
         */
        boolean success = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Atualizando estoque...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

                    String jsonStr = null;
                    HttpHandler sh = new HttpHandler();

                    // The request runs on the background thread; a null result skips parsing,
                    // leaving success false and leading to the warning alert.
                    jsonStr = sh.makeServiceCall("https://" + prefs.getFlavorAppValue() + ".vendas.example/API/android/vendas/connection_amazon/curlStockPrice.php");
                    // Replaces the activity's prefs field with an instance built on the
                    // application context before reading the logged user.
                    prefs = new Preferences(getApplicationContext());
                    User loggedUser = prefs.getUser();
                    Log.e("LOGGEDUSER", "LOGGEDUSER GETFILIAL::: " + loggedUser.getCodFilial());
                    Log.e("URL-STOCK", "URL UPDATE STOCK::: " + "https://" + prefs.getFlavorAppValue() + ".vendas.example/API/android/vendas/connection_amazon/curlStockPrice.php");

                    if (jsonStr != null) {
                        try {
                            JSONArray listStockPrice = new JSONArray(jsonStr);
                            for (int i = 0; i < listStockPrice.length(); i++) {

                                JSONObject obj = listStockPrice.getJSONObject(i);

                                Log.e("userGetFilial", "userGetFilial::: " + loggedUser.getCodFilial());
                                Log.e("jsonGetURLFilial", "jsonGetURLFilial:::: " + obj.getString("cod_filial"));

                                // Only entries whose cod_filial equals the logged user's branch
                                // code are applied; entries for other branches are skipped.
                                if(loggedUser.getCodFilial().equals(obj.getString("cod_filial"))) {

                                            if (obj.has("cod_produto") && !obj.isNull("cod_produto")) {
                                                Produto prod = Produto.findByCode(String.valueOf(obj.getString("cod_produto")));
                                                if( prod != null ) {
                                                    // Stock text may use a comma as decimal separator
                                                    // and is converted before parsing, so 12,5 becomes
                                                    // 12.5; the product is saved only when the
                                                    // comparison finds a change.
                                                    if(prod.getStock() != Double.valueOf(obj.getString("stock").replace(",","."))) {
                                                        Log.i("ATUALIZADO","cod::: " + prod.getCode() + "  stcok SQLITE: " + prod.getStock() + " - STOCK ONLINE: " + Double.valueOf(obj.getString("stock").replace(",",".")));

                                                        prod.setStock(Double.valueOf(obj.getString("stock").replace(",",".")));
                                                        prod.save();
                                                    }
                                                }
                                            }
                                }
                            }

                            // A JSONException anywhere stops the loop: products already saved keep
                            // their new stock, and success stays false.
                            success = true;
                            return listStockPrice.toString();
                        } catch (JSONException e) {
                            success = false;
                            e.printStackTrace();
                        }
                    }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog is closed in both cases; only a failed run adds the warning alert.
            if(success) {
                progressDialog.dismiss();
            } else {
                progressDialog.dismiss();
                SimpleAlert.showSimpleAlert(LoginActivity.this, "Incompleto", "Algo de errado aconteceu, tente novamente ou contate o suporte para mais informações!", "Continuar");
            }

            super.onPostExecute(s);
        }
    }
}
