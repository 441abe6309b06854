/*
 * Holds a user's identity, credentials and flags in memory, without persistence. It can be filled
 * field by field, read from a server JSON object, or copied from a stored Usuario, whose codigo
 * becomes id. None of the constructors set passwordHashed, yet SalestoolService.authenticate sends
 * that field together with the username as the Basic credential. It must therefore be set through
 * setPasswordHashed before that call can carry a password.
 */
package com.alsatix.salestool.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe para controle do usuário e autenticação na plataforma
 */
public class User {

    private String id;
    private String name;
    private String password;
    private String username;
    private String email;
    /**
     * Boxed, so an absent JSON key leaves it null rather than false.
     */
    private Boolean admin;
    private String sellerId;
    /**
     * Boxed for the same reason as admin, so it may be null when the source had no value.
     */
    private Boolean trackLocation;
    /**
     * Credential that SalestoolService.authenticate pairs with username for Basic auth; it is
     * separate from password, which the constructors fill.
     */
    private String passwordHashed;
    private  String codFilial;

    public User() {}

    /**
     * Passes every value through its setter; passwordHashed is not a parameter and stays null.
     */
    public User(String id, String name, String username, String password,
                String email, Boolean admin, String sellerId, Boolean trackLocation, String codFilial) {
        this.setId(id);
        this.setName(name);
        this.setUsername(username);
        this.setPassword(password);
        this.setEmail(email);
        this.setAdmin(admin);
        this.setSellerId(sellerId);
        this.setTrackLocation(trackLocation);
        this.setCodFilial(codFilial);
    }

    /**
     * Each key is copied only when it is present and not JSON null, so a missing key leaves the
     * field null instead of throwing. A present key of the wrong type, such as admin holding a
     * value that is not boolean, still throws JSONException.
     */
    public User(JSONObject obj) throws JSONException {

        if (obj.has("id") && !obj.isNull("id")) this.setId(obj.getString("id"));
        if (obj.has("name") && !obj.isNull("name")) this.setName(obj.getString("name"));
        if (obj.has("password") && !obj.isNull("password")) this.setPassword(obj.getString("password"));
        if (obj.has("username") && !obj.isNull("username")) this.setUsername(obj.getString("username"));
        if (obj.has("sellerId") && !obj.isNull("sellerId")) this.setSellerId(obj.getString("sellerId"));
        if (obj.has("admin") && !obj.isNull("admin")) this.setAdmin(obj.getBoolean("admin"));
        if (obj.has("email") && !obj.isNull("email")) this.setEmail(obj.getString("email"));
        if (obj.has("trackLocation") && !obj.isNull("trackLocation")) this.setTrackLocation(obj.getBoolean("trackLocation"));
        if (obj.has("codFilial") && !obj.isNull("codFilial")) this.setCodFilial(obj.getString("codFilial"));
    }

    /**
     * Copies the Usuario field by field and maps its codigo to id; usuario must not be null.
     */
    public User(Usuario usuario) {
        this.setId(usuario.getCodigo());
        this.setName(usuario.getName());
        this.setUsername(usuario.getUsername());
        this.setPassword(usuario.getPassword());
        this.setEmail(usuario.getEmail());
        this.setAdmin(usuario.getAdmin());
        this.setSellerId(usuario.getSellerId());
        this.setTrackLocation(usuario.getTrackLocation());
        this.setCodFilial(usuario.getCodFilial());

    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the same boxed value as getAdmin. It can be null, so unboxing it directly in a
     * condition throws NullPointerException when admin was never set.
     */
    public Boolean isAdmin() {
        return admin;
    }

    public Boolean getAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public Boolean getTrackLocation() {
        return trackLocation;
    }

    public void setTrackLocation(Boolean trackLocation) {
        this.trackLocation = trackLocation;
    }

    public String getPasswordHashed() {
        return passwordHashed;
    }

    public void setPasswordHashed(String passwordHashed) {
        this.passwordHashed = passwordHashed;
    }

    public String getCodFilial() {
        return codFilial;
    }

    public void setCodFilial(String codFilial) {
        this.codFilial = codFilial;
    }
}
