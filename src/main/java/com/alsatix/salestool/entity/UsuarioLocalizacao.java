/*
 * Persists one location fix (latitude, longitude and creation time) as an ActiveAndroid row.
 * Callers fill it through the setters and store it with the inherited Model methods. getAll reads
 * every stored fix back, in whatever order the query returns them.
 */
package com.alsatix.salestool.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Location fix kept on the device until it is sent with the next one (SalestoolService.setLocation).
 */
@Table(name = "UsuarioLocalizacao")
public class UsuarioLocalizacao extends Model implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "latitude")
    private Double latitude;

    @Column(name = "longitude")
    private Double longitude;

    /**
     * Nothing here sets this column, so it stays null unless the caller calls setDataCriacao
     * before saving.
     */
    @Column(name = "dataCriacao")
    private Date dataCriacao;

    public UsuarioLocalizacao() {
        super();
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Date getDataCriacao() {
        return dataCriacao;
    }

    public void setDataCriacao(Date dataCriacao) {
        this.dataCriacao = dataCriacao;
    }

    public static List<UsuarioLocalizacao> getAll() {
        return new Select().from(UsuarioLocalizacao.class).execute();
    }

}
