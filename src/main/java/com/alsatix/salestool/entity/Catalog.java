/*
 * An ActiveAndroid model for the Catalogs table, built from server JSON by its JSON constructor;
 * its type is compared against TYPE_PDF and TYPE_IMAGES. Its CatalogImage rows are read through
 * their catalog_id column by getImages. deleteAll removes the stored catalogs one row at a time.
 */
package com.alsatix.salestool.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Catalogs")
public class Catalog extends Model implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TYPE_PDF = "pdf";
	public static final String TYPE_IMAGES = "image";

	@Column(name = "catalogId")
	private String catalogId;
	@Column(name = "description")
	private String description;

	@Column(name = "type")
	private String type;

	@Column(name = "file")
	private String file;

	@Column(name = "active")
	private boolean active;

	@Column(name = "offline")
	private boolean offline;

	public Catalog() {}

	/**
	 * Each key is copied only when present and non-null, so a missing key leaves the field at its
	 * default: null, or false for active. The JSON id goes to catalogId and not to the database
	 * id. offline always starts as false.
	 */
	public Catalog(JSONObject json) throws JSONException {

		if(json.has("id") && !json.isNull("id")) {
			this.setCatalogId( json.getString("id") );
		}
		if(json.has("description") && !json.isNull("description")) {
			this.setDescription( json.getString("description") );
		}
		if(json.has("type") && !json.isNull("type")) {
			this.setType( json.getString("type") );
		}
		if(json.has("file") && !json.isNull("file")) {
			this.setFile( json.getString("file") );
		}
		if(json.has("active") && !json.isNull("active")) {
			this.setActive( json.getBoolean("active") );
		}

		this.setOffline( false );
	}

	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isOffline() {
		return offline;
	}
	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getCatalogId() {
		return catalogId;
	}
	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public List<CatalogImage> getImages() {
		// Loads images whose catalog_id column holds this catalog's id, in no set order;
		// findByCatalogOrdered sorts them.
		return getMany(CatalogImage.class, "catalog_id");
	}

	public static Catalog findById(Long id) {
        // Returns the first matching row, or null when none matches.
        return new Select().from(Catalog.class).where("id = ?", id).executeSingle();
    }

	public static List<Catalog> getAll() {
		return new Select().from(Catalog.class).execute();
	}

	/**
	 * Each row is removed by its own Model.delete call; the size check only skips the loop when
	 * the list is empty.
	 */
	public static void deleteAll(){
		List<Catalog> lista = getAll();
		if(lista.size() > 0) {
			for(Catalog u : lista){
				u.delete();
			}
		}
	}
}
