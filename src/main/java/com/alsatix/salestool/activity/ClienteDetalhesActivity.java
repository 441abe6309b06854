/*
 * Shows one customer record, found by the id passed in the launching intent, and lets the user
 * route to it, see its distance and open its pending-financial web page. onCreate does all setup
 * in a fixed order: it looks up the customer, fills the text views, and hides blocks whose data or
 * preference is absent. It then wires the Google Maps and Waze buttons and, only when the customer
 * has coordinates, draws the map and starts GPS updates. The customer kept in entidade is read
 * later by the click handlers and the location listener, so it must be set before any of them
 * fire. The pending button fetches an access token asynchronously and opens the page in a browser,
 * showing a progress dialog meanwhile.
 */
package com.alsatix.salestool.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.Cliente;
import com.alsatix.salestool.entity.ListaPreco;
import com.alsatix.salestool.entity.Representada;
import com.alsatix.salestool.service.SalestoolService;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.SimpleAlert;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class ClienteDetalhesActivity extends AppCompatActivity {

    /**
     * Intent extra key holding the customer's long id; a missing extra reads as -1, which skips
     * the lookup.
     */
    public static final String CLIENTE_ID = "com.alsatix.salestool.activity.ClienteDetalhesActivity.CLIENTE_ID";

    /**
     * Customer being shown; assigned once in onCreate and read afterwards by the route buttons,
     * the pending-page request and the location listener.
     */
    private Cliente entidade;
    private TextView tvCodigo, tvNome, tvRazaoSocial, tvNomeFantasia, tvContato, tvDocNacional, tvDocEstadual,
            tvCep, tvEndereco, tvNumero, tvBairro,
            tvComplemento, tvCidade,
            tvEstado, tvEmail,
            tvTelefonePrincipal, tvTelefoneSecundario,
            tvRepresentadas, tvObs,tvPendingLabel;

    private LinearLayout layoutRepresentadas, layoutPendingBlock, layoutPriceListBlock;
    private Button btnPending, btnWaze, btnMaps;

    private MapView mapView;

    /**
     * Map taken from mapView; set only when the customer has coordinates, and used again by the
     * location listener to add the user's marker.
     */
    private GoogleMap map;

    private LocationManager mLocationManager;

    /**
     * Kept so onDestroy can unregister it; it stays null when the map block is skipped, which is
     * why onDestroy checks it first.
     */
    private LocationListener mLocationListener;

    /**
     * Created on the first pending-button tap and reused on later taps.
     */
    private ProgressDialog progressDialog;


    private Preferences prefs;

    private TextView tvPriceListLabel;

    /**
     * Passed to requestLocationUpdates as the minimum interval in milliseconds, so fixes arrive as
     * often as the provider produces them.
     */
    private static  final long LOCATION_REFRESH_TIME = 1;

    /**
     * Minimum movement in meters between delivered fixes.
     */
    private static  final long LOCATION_REFRESH_DISTANCE = 1;

    /**
     * The lint permission check is silenced here; if location permission is missing at run time,
     * setMyLocationEnabled or requestLocationUpdates throws SecurityException, which the map
     * block's catch turns into a hidden map container.
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_detalhes);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = new Preferences(this);

        // -1 is the sentinel for no customer id; entidade stays null in that case.
        long id = getIntent().getLongExtra(CLIENTE_ID, -1);

        if (id != -1) {
            entidade = Cliente.findById(id);
        }

        tvCodigo = (TextView) findViewById(R.id.clienteDetalhesTvCodigo);
        tvNome = (TextView) findViewById(R.id.clienteDetalhesTvNome);
        tvRazaoSocial = (TextView) findViewById(R.id.clienteDetalhesTvRazaoSocial);
        tvNomeFantasia = (TextView) findViewById(R.id.clienteDetalhesTvNomeFantasia);
        tvContato = (TextView) findViewById(R.id.clienteDetalhesTvContato);
        tvDocNacional = (TextView) findViewById(R.id.clienteDetalhesTvDocNacional);
        tvDocEstadual = (TextView) findViewById(R.id.clienteDetalhesTvDocEstadual);
        tvCep = (TextView) findViewById(R.id.clienteDetalhesTvCep);
        tvEndereco = (TextView) findViewById(R.id.clienteDetalhesTvEndereco);
        tvNumero = (TextView) findViewById(R.id.clienteDetalhesTvNumero);
        tvBairro = (TextView) findViewById(R.id.clienteDetalhesTvBairro);
        tvComplemento = (TextView) findViewById(R.id.clienteDetalhesTvComplemento);
        tvCidade = (TextView) findViewById(R.id.clienteDetalhesTvCidade);
        tvEstado = (TextView) findViewById(R.id.clienteDetalhesTvEstado);
        tvEmail = (TextView) findViewById(R.id.clienteDetalhesTvEmail);
        tvTelefonePrincipal = (TextView) findViewById(R.id.clienteDetalhesTvTelefonePrincipal);
        tvTelefoneSecundario = (TextView) findViewById(R.id.clienteDetalhesTvTelefoneSecundario);
        tvRepresentadas = (TextView) findViewById(R.id.clienteDetalhesTvRepresentadas);
        tvObs = (TextView) findViewById(R.id.clienteDetalhesTvObs);

        layoutRepresentadas = (LinearLayout) findViewById(R.id.clienteDetalhesLayoutRepresentadas);
        layoutPendingBlock = (LinearLayout) findViewById(R.id.clienteDetalhesLyPendingBlock);
        tvPendingLabel = (TextView) findViewById(R.id.clienteDetalhesTvPendingLabel);

        layoutPriceListBlock = (LinearLayout) findViewById(R.id.layoutListaPreco);
        tvPriceListLabel = (TextView) findViewById(R.id.clienteDetalhesTvListaPreco);


        // The price-list block shows only when this preference is on; a customer whose list id is
        // null or not positive, or whose code is not found, keeps the label's layout text.
        if (prefs.getEnablePriceListCustomerFunctionality()) {
            Integer lpId = entidade.getListaPreco();
            // The numeric list id is looked up as a string code, so 12 is searched as "12".
            if (lpId != null && lpId > 0) {
                ListaPreco lp = ListaPreco.getByCodigo(String.valueOf(lpId));
                if (lp != null) {
                    tvPriceListLabel.setText(lp.getDescricao());
                }
            }

        } else {
            layoutPriceListBlock.setVisibility(View.GONE);
        }

        // Each field is copied as returned; a null getter value leaves its view empty.
        tvCodigo.setText(entidade.getCodigo());
        tvNome.setText(entidade.getNome());
        tvRazaoSocial.setText(entidade.getRazaoSocial());
        tvNomeFantasia.setText(entidade.getNomeFantasia());
        tvContato.setText(entidade.getContato());
        tvDocNacional.setText(entidade.getCnpj());
        tvDocEstadual.setText(entidade.getIe());
        tvCep.setText(entidade.getCep());
        tvEndereco.setText(entidade.getEndereco());
        tvNumero.setText(entidade.getNumero());
        tvBairro.setText(entidade.getBairro());
        tvComplemento.setText(entidade.getComplemento());
        tvCidade.setText(entidade.getCidade());
        tvEstado.setText(entidade.getEstado());
        tvEmail.setText(entidade.getEmail());
        tvTelefonePrincipal.setText(entidade.getTelefonePrincipal());
        tvTelefoneSecundario.setText(entidade.getTelefoneSecundario());
        tvObs.setText(entidade.getObs());

        // Each represented company's trade name goes on its own line, so three names give three
        // lines plus a trailing newline; a null or empty list hides the whole block.
        List<Representada> listaRepresentadas = entidade.getRepresentadas();

        if (listaRepresentadas != null && listaRepresentadas.size() > 0) {
            layoutRepresentadas.setVisibility(View.VISIBLE);

            StringBuilder builder = new StringBuilder();

            for (Representada r : listaRepresentadas) {
                builder.append(r.getNomeFantasia() + "\n");
            }
            tvRepresentadas.setText(builder.toString());
        } else {
            layoutRepresentadas.setVisibility(View.GONE);
        }

        // getPending returns a Boolean, so null counts as false and both the label and the button
        // block are hidden.
        if (entidade.getPending() != null && entidade.getPending()) {

            // The button is looked up and wired only for pending customers, so btnPending stays
            // null otherwise.
            btnPending = (Button) findViewById(R.id.clienteDetalhesBtnPendencias);

            btnPending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handlePendingListView();
                }
            });

        } else {
            tvPendingLabel.setVisibility(View.GONE);
            layoutPendingBlock.setVisibility(View.GONE);
        }


        Log.d("GOOGLE MAPS","GOOGLE MAPS:::::::::::::::::::LAT: "+entidade.getLongitude() +" lONG: "+entidade.getLatitude());

        btnMaps = (Button) findViewById(R.id.clienteDetalhesBtnGMaps);
        btnMaps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Locale.ENGLISH keeps a dot as decimal separator, so latitude -23.5 becomes
                    // "-23.500000" instead of the comma form a Portuguese locale would give, which
                    // would split the coordinate pair wrongly; the customer name follows in
                    // parentheses as the destination label.
                    String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f(%s)",
                            entidade.getLatitude(), entidade.getLongitude(), entidade.getNome());
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    // Naming the Maps activity explicitly makes the intent fail with
                    // ActivityNotFoundException when that app is absent, which leads to the
                    // install prompt below.
                    intent.setClassName("com.google.android.apps.maps",
                            "com.google.android.maps.MapsActivity");
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // Offers to open the Play Store page for Google Maps; "Não" only closes the
                    // dialog.
                    new AlertDialog.Builder(ClienteDetalhesActivity.this).setTitle("Atenção")
                            .setMessage("Você não possui o Google Maps instalado em seu dispositivo, deseja instalar o Google Maps agora?")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.google.android.apps.maps")));
                                }
                            }).setNegativeButton("Não", null).create().show();
                } catch (Exception e) {
                    // Any other failure while building or starting the intent ends in a generic
                    // alert rather than a crash.
                    SimpleAlert.showSimpleAlert(ClienteDetalhesActivity.this, "Atenção", "Ocorreu um erro desconhecido ao tentar traçar a rota. Entre em contato com o suporte.", "Continuar");
                }
            }
        });

        btnWaze = (Button) findViewById(R.id.clienteDetalhesBtnWaze);
        btnWaze.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The waze scheme with navigate=yes starts navigation straight to the
                    // coordinates; the English locale keeps the same dot-separated formatting as
                    // the Maps link.
                    String url = String.format(Locale.ENGLISH, "waze://?ll=%f,%f&navigate=yes",
                            entidade.getLatitude(), entidade.getLongitude());

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));

                    // When no app handles the waze scheme, ActivityNotFoundException leads to the
                    // Play Store prompt below.
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    new AlertDialog.Builder(ClienteDetalhesActivity.this).setTitle("Atenção")
                            .setMessage("Você não possui o Waze instalado em seu dispositivo, deseja instalar o Waze agora?")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.waze")));
                                }
                            }).setNegativeButton("Não", null).create().show();
                } catch (Exception e) {
                    SimpleAlert.showSimpleAlert(ClienteDetalhesActivity.this, "Atenção", "Ocorreu um erro desconhecido ao tentar traçar a rota. Entre em contato com o suporte.", "Continuar");
                }
            }
        });

        // Hidden when the customer has no coordinates or when any step of the map setup throws.
        LinearLayout mapViewContainer = (LinearLayout) findViewById(R.id.clienteDatalhesMapViewContainer);

        mapView = (MapView) findViewById(R.id.clienteDetalhesMapView);

        try {

            if (entidade.getLatLng() != null) {
                // MapView needs its lifecycle calls forwarded; onCreate then onResume are called
                // here so the view renders, and only on this branch.
                mapView.onCreate(savedInstanceState);
                mapView.onResume();
                map = mapView.getMap();
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.setMyLocationEnabled(true);

                // CameraUpdateFactory and BitmapDescriptorFactory need the Maps services
                // initialized, so this runs before either is used.
                MapsInitializer.initialize(this);

                LatLng location = entidade.getLatLng();

                // Zoom 13 centered on the customer's point; the marker added next carries the name
                // and a "city, state" snippet.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 13);
                map.animateCamera(cameraUpdate);

                map.addMarker(new MarkerOptions()
                        .title(entidade.getNome())
                        .snippet(entidade.getCidade() + ", " + entidade.getEstado())
                        .position(location));
                
                final TextView tvDistance = (TextView) findViewById(R.id.clienteDetalhesTvDistance);
                tvDistance.setText("Calculando distância...");
                
                mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                mLocationManager.getBestProvider(criteria, true);
                
                // Fixes come only from the GPS provider, so the distance depends on GPS being on.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE,
                        mLocationListener = new LocationListener() {
            
                            int count = 0;
                            
                            @Override
                            public void onLocationChanged(Location location) {
                                // distanceBetween writes the distance in meters into element 0 and
                                // bearings after it; only element 0 is read.
                                float[] resultArray = new float[99];
                                Location.distanceBetween(location.getLatitude(), location.getLongitude(), entidade.getLatitude(),
                                        entidade.getLongitude(), resultArray);
                               
                                float result = resultArray[0];

                                String distance;
                                
                                // Above 1000 m the value is shown in km with two decimals, e.g.
                                // 2345.6 becomes "2.35 km", with the separator from the device
                                // locale since no Locale is passed; otherwise it is rounded to
                                // whole meters, so exactly 1000 shows "1000 metros".
                                if(result > 1000) {
                                    distance = String.format("%.2f", resultArray[0]/1000) + " km";
                                } else {
                                    distance = Math.round(resultArray[0]) + " metros";
                                }
            
                                tvDistance.setText("Distância: " + distance);
                                
                                // Unregistering after the first fix makes the distance a one-time
                                // measurement from where the user was when the screen opened;
                                // later movement neither updates the label nor adds markers.
                                mLocationManager.removeUpdates(this); //To remove the updates for leaks
                                // The user's own position gets an azure marker titled "ME",
                                // telling it apart from the customer's default-colored marker.
                                map.addMarker(new MarkerOptions()
                                   .position(new LatLng(location.getLatitude(), location.getLongitude()))
                                   .snippet("Lat:" + location.getLatitude() + "" + "Lng:" + location.getLongitude())
                                   .icon(BitmapDescriptorFactory
                                   .defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                                   .title("ME"));

                                mLocationManager.removeUpdates(this);
                            }
            
                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {
                                Log.d("***LOCATION_CHANGED***", provider);
                            }
            
                            @Override
                            public void onProviderEnabled(String provider) {
                                Log.d("***LOCATION_ENABLED***", provider);
                            }
            
                            @Override
                            public void onProviderDisabled(String provider) {
                                // Shown when GPS is switched off; it replaces the "calculating"
                                // text, which otherwise stays if no fix ever arrives.
                                tvDistance.setText("Distância: localização não disponível, verifique se o GPS está ativo.");
                            }
                });
            } else {
                mapViewContainer.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // Any setup failure, such as a null map or a denied permission, hides the map instead
            // of ending the screen.
            ex.printStackTrace();
            mapViewContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cliente_detalhes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The settings item is consumed with no action; the home arrow closes this screen rather
        // than navigating to a parent.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A screen left before the first GPS fix stops the updates that the fix would have stopped.
        if (mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        super.onDestroy();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so the token callbacks
     * and the catch below can call it unconditionally.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void handlePendingListView() {

        try {

            // The dialog is created on first use; later taps reuse it, resetting the message and
            // showing it again if it was dismissed.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, null, "Aguarde...");
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.setMessage("Aguarde...");
                } else {
                    progressDialog.setMessage("Aguarde...");
                    progressDialog.show();
                }
            }

            // REQUEST ACCESS TOKEN - AUTHORIZATION
            SalestoolService.requestAccessToken(SalestoolService.RequestType.ASYNC,
                    new SalestoolService.AuthorizationResponseHandler() {

                        @Override
                        public void onSuccess(String token, long expiration) {

                            hideProgressDialog();

                            // The page opens in an external browser, authenticated by the token
                            // and selecting the customer by code, e.g. the API path plus
                            // "?access_token=abc&customer=123".
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SalestoolService.getAPIUrlForPath("/financial-pending/index")
                                    .concat("?access_token=").concat(token)
                                    .concat("&customer=").concat(entidade.getCodigo())));
                            startActivity(browserIntent);


                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                              Throwable error) {

                            // The dialog is closed before the alert so the error is not shown
                            // under a spinner.
                            error.printStackTrace();

                            hideProgressDialog();

                            showErrorAlert("Erro ao autenticar usuário. \n", statusCode, headers, responseBody, error);
                        }
                    });
        } catch (Exception ex) {
            // Catches exceptions thrown synchronously while starting the request; failures
            // reported later arrive through onFailure instead.
            hideProgressDialog();
            ex.printStackTrace();
            SimpleAlert.showErrorAlert(this, ex.getLocalizedMessage());
        }
    }


    private void showErrorAlert(String msg, int statusCode, Header[] headers, byte[] responseBody,
                                Throwable error) {

        try {

            // A null or empty body throws straight into the fallback below.
            if (responseBody != null && responseBody.length > 0) {

                // The body is parsed as JSON and its "message" field appended to msg, e.g.
                // {"message":"Sessão expirada"} yields "Erro ao autenticar usuário. \nSessão
                // expirada"; a body that is not JSON or lacks "message" also throws into the
                // fallback.
                JSONObject obj = new JSONObject(new String(responseBody));
                SimpleAlert.showErrorAlert(this, msg + obj.getString("message"));

            } else {
                throw new Exception("Invalid response body");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // The fallback uses the request error's own localized message after the same prefix.
            SimpleAlert.showErrorAlert(this, msg + error.getLocalizedMessage());
        }

    }


    /**
     * Reads the device position from the map's my-location layer, not from the marker passed in,
     * and shows it in a long toast.
     */
    public void onMarkerDragEnd(Marker marker){
        Toast.makeText(this, "Lat "+  map.getMyLocation().getLatitude() + " Long " + map.getMyLocation().getLongitude(), Toast.LENGTH_LONG).show();
        System.out.println("yalla b2a " + map.getMyLocation().getLatitude());
    }

}
