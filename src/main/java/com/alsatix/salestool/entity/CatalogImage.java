/*
 * An ActiveAndroid model for one image of a Catalog, linked through the catalog_id column and
 * filled from server JSON by its JSON constructor. findByCatalogOrdered returns a catalog's images
 * sorted by image_order ascending. deleteAll removes the stored images one row at a time.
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

@Table(name = "CatalogImage")
public class CatalogImage extends Model implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "catalog_id")
	private Catalog catalog;

	@Column(name = "catalogImageId")
	private String catalogImageId;

	@Column(name = "type")
	private String type;

	@Column(name = "image_size")
	private Integer size;

	@Column(name = "file")
	private String file;

	/**
	 * Stored as image_order because order is an SQL keyword and would clash with the ORDER BY
	 * clause in findByCatalogOrdered.
	 */
	@Column(name = "image_order")
	private Integer order;

	@Column(name = "thumb")
	private String thumb;

	public CatalogImage() {}

	/**
	 * Keys are copied only when present and non-null, and the JSON id goes to catalogImageId. The
	 * JSON sets no catalog link, so setCatalog must be called before saving for the image to show
	 * up in findByCatalogOrdered or Catalog.getImages.
	 */
	public CatalogImage(JSONObject json) throws JSONException {
		if(json.has("id") && !json.isNull("id")) {
			this.setCatalogImageId(json.getString("id"));
		}
		if(json.has("type") && !json.isNull("type")) {
			this.setType(json.getString("type"));
		}
		if(json.has("size") && !json.isNull("size")) {
			// getInt throws JSONException when size holds a value that cannot be read as a number;
			// order is read the same way.
			this.setSize(json.getInt("size"));
		}
		if(json.has("file") && !json.isNull("file")) {
			this.setFile(json.getString("file"));
		}
		if(json.has("thumb") && !json.isNull("thumb")) {
			this.setThumb(json.getString("thumb"));
		}
		if(json.has("order") && !json.isNull("order")) {
			this.setOrder(json.getInt("order"));
		}
	}

	public Catalog getCatalog() {
		return catalog;
	}
	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	public Integer getOrder() {
		return order;
	}
	public void setOrder(Integer order) {
		this.order = order;
	}

	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getFile() {
		return file;
	}
	public void setFile(String file) {
		this.file = file;
	}

	public Integer getSize() {
		return size;
	}
	public void setSize(Integer size) {
		this.size = size;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public String getCatalogImageId() {
		return catalogImageId;
	}
	public void setCatalogImageId(String catalogImageId) {
		this.catalogImageId = catalogImageId;
	}

	public static List<CatalogImage> findByCatalogOrdered(Catalog catalog) {
		// Matches the catalog's database id, so the catalog must already be saved.
		return new Select().from(CatalogImage.class).where("catalog_id=?", catalog.getId()).orderBy("image_order ASC").execute();
	}

	public static List<CatalogImage> getAll(){
		return new Select().from(CatalogImage.class).execute();
	}

	public static void deleteAll(){
		// Deletes each image with its own Model.delete call.
		List<CatalogImage> lista = getAll();
		if(lista.size() > 0) {
			for(CatalogImage u : lista){
				u.delete();
			}
		}
	}
}
