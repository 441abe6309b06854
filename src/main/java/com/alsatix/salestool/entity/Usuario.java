package com.alsatix.salestool.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.alsatix.salestool.util.BCrypt;
import com.alsatix.salestool.util.Hashes;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User downloaded from the server, with the fields of User. It allows the offline login, so
 * password holds the server's bcrypt hash.
 */
@Table(name = "Usuario")
public class Usuario extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "codigo", index = true)
    private String codigo;

    @Column(name = "name")
    private String name;

    @Column(name = "username", index = true)
    private String username;

    @Column(name = "password")
    private String password;

    @Column(name = "email")
    private String email;

    @Column(name = "admin")
    private Boolean admin;

    @Column(name = "sellerId")
    private String sellerId;

    @Column(name = "trackLocation")
    private Boolean trackLocation;

    @Column(name = "codFilial")
    private String codFilial;

    public Usuario() {
        super();
    }

    /**
     * The keys of User(JSONObject). A missing or null string key leaves its field null; a missing
     * or null "admin" or "trackLocation" counts as false, since the offline login needs both set.
     */
    public Usuario(JSONObject obj) throws JSONException {
        super();
        codigo = obj.isNull("id") ? null : obj.getString("id");
        name = obj.isNull("name") ? null : obj.getString("name");
        username = obj.isNull("username") ? null : obj.getString("username");
        password = obj.isNull("password") ? null : obj.getString("password");
        email = obj.isNull("email") ? null : obj.getString("email");
        admin = obj.optBoolean("admin");
        sellerId = obj.isNull("sellerId") ? null : obj.getString("sellerId");
        trackLocation = obj.optBoolean("trackLocation");
        codFilial = obj.isNull("codFilial") ? null : obj.getString("codFilial");
    }

    public String getCodigo() {
        return codigo;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public Boolean getAdmin() {
        return admin;
    }

    public String getSellerId() {
        return sellerId;
    }

    public Boolean getTrackLocation() {
        return trackLocation;
    }

    public String getCodFilial() {
        return codFilial;
    }

    /**
     * Checks pwd (its SHA-256 text when usePreSha) against a bcrypt hash whose first three
     * characters, e.g. PHP's "$2y", are read as "$2a".
     */
    public static boolean checkPassword(String pwd, String hashed, boolean usePreSha) throws NoSuchAlgorithmException {
        return BCrypt.checkpw(usePreSha ? Hashes.sha256(pwd) : pwd, "$2a" + hashed.subSequence(3, hashed.length()));
    }

    public static List<Usuario> getAll() {
        return new Select().from(Usuario.class).execute();
    }

    public static Usuario findByCodigo(String codigo) {
        return new Select().from(Usuario.class)
                .where("codigo = ?", codigo)
                .executeSingle();
    }

    public static Usuario findByUsername(String username) {
        return new Select().from(Usuario.class)
                .where("username = ?", username)
                .executeSingle();
    }

    public static void deleteAll() {
        List<Usuario> lista = getAll();
        for (Usuario u : lista) {
            u.delete();
        }
    }

}
