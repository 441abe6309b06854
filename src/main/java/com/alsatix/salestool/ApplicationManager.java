/*
 * Sets up process-wide state at start-up: the static instance and context, the ActiveAndroid
 * database and the image loader singleton. It also reports the logged user's position.
 * checkLocationServiceForLoggedUser registers or removes a single LocationListener on the main
 * thread, according to the user's flag. Each fix goes to enviaLocalizacao, which calls the
 * service: when the call fails it stores the fix as a UsuarioLocalizacao row, and when it succeeds
 * it deletes the rows stored before the call.
 */
package com.alsatix.salestool;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.alsatix.salestool.entity.User;
import com.alsatix.salestool.entity.UsuarioLocalizacao;
import com.alsatix.salestool.service.SalestoolService;
import com.alsatix.salestool.util.Preferences;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.Header;

import java.util.Date;
import java.util.List;

/**
 * Application do app: guarda o contexto global, inicia o banco e o carregador de imagens e
 * envia a localização do usuário logado quando ele tem o rastreamento ligado.
 */
public class ApplicationManager extends Application {

    private static final String TAG = ApplicationManager.class.getSimpleName();
    // intervalo mínimo entre duas localizações (5 minutos)
    private static final long INTERVALO_LOCALIZACAO = 5 * 60 * 1000;

    /**
     * Both statics stay null until onCreate runs.
     */
    private static ApplicationManager instance;
    private static Context context;

    /**
     * Non-null once updates were requested for it. It is only read and written inside the runnable
     * posted to the main looper.
     */
    private LocationListener locationListener;

    public static Context getContext() {
        return context;
    }

    public static ApplicationManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();

        // This must run before any entity query, such as the ones enviaLocalizacao makes.
        ActiveAndroid.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    // liga ou desliga o envio da localização conforme o trackLocation do usuário logado;
    // pode ser chamado de qualquer thread, o LocationManager é usado na thread principal
    public void checkLocationServiceForLoggedUser() {
        final User user = Preferences.getLoggedUser();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
                // A null id, or a trackLocation other than TRUE, means tracking is off. When the
                // state already matches, neither branch runs, so repeated calls keep one listener.
                boolean rastrear = user.getId() != null && Boolean.TRUE.equals(user.getTrackLocation());
                if (!rastrear && locationListener != null) {
                    lm.removeUpdates(locationListener);
                    locationListener = null;
                } else if (rastrear && locationListener == null) {
                    locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            enviaLocalizacao(location);
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }
                    };
                    try {
                        // Uses GPS when it is enabled, otherwise the network provider. With a
                        // minimum distance of 0, only the time interval spaces the fixes.
                        String provider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                        lm.requestLocationUpdates(provider, INTERVALO_LOCALIZACAO, 0, locationListener);
                    } catch (Exception ex) {
                        Log.e(TAG, "Localização indisponível: " + ex.getMessage());
                    }
                }
            }
        });
    }

    // envia a localização junto com as pendentes; se falhar, ela fica guardada para o próximo envio
    private void enviaLocalizacao(final Location location) {
        // The pending rows are read before the request. A success then deletes exactly these rows
        // and keeps any row saved by a failure that ends in the meantime.
        final List<UsuarioLocalizacao> pendentes = UsuarioLocalizacao.getAll();
        SalestoolService.setLocation(Preferences.getLoggedUserID(), location, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                for (UsuarioLocalizacao ul : pendentes) {
                    ul.delete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                UsuarioLocalizacao ul = new UsuarioLocalizacao();
                ul.setLatitude(location.getLatitude());
                ul.setLongitude(location.getLongitude());
                // The creation date is the time of the failure, not the fix's own time.
                ul.setDataCriacao(new Date());
                ul.save();
            }
        });
    }
}
