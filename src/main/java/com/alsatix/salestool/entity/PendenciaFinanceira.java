/*
 * Stores a customer's pending financial entries in the ActiveAndroid table PendenciaFinanceira.
 * Rows come from a server JSON object or from the field-by-field constructor, and the caller saves
 * them. Lookups go by codigo, by the customer reference column, or by the cliId string. The JSON
 * constructor does not set cliId or usrId, so getPendingFinancial only matches rows built by the
 * other constructor or given those values later. The class also holds a static BCrypt password
 * check.
 */
package com.alsatix.salestool.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.alsatix.salestool.util.BCrypt;
import com.alsatix.salestool.util.DateUtil;
import com.alsatix.salestool.util.Hashes;
import com.alsatix.salestool.util.Preferences;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PendenciaFinanceira")
public class PendenciaFinanceira extends Model implements Serializable{

    private static final long serialVersionUID = 1L;

    @Column(name = "codigo")
	private String codigo;

    /**
     * The column holds the referenced Cliente's row id, which findByCustomer queries against.
     */
    @Column(name = "customer_id")
	private Cliente customer;

    @Column(name = "user_id")
	private Usuario user;

	@Column(name = "description")
	private String description;

	@Column(name = "date")
	private Date date;

	@Column(name = "total")
	private Double total;

	@Column(name = "status")
	private String status;

	@Column(name = "usrId")
    private String usrId;

	@Column(name = "cliId")
	private String cliId;

    public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}	

	public Cliente getCustomer() {
		return customer;
	}

	public void setCustomer(Cliente customer) {
		this.customer = customer;
	}

	public Usuario getUser() {
		return user;
	}

	public void setUser(Usuario user) {
		this.user = user;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}	

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * A null date, which also results from an unparseable "date" in the JSON constructor, yields
	 * "" instead of an exception.
	 */
	public String getDateString() {
		return this.date == null ? "" : DateUtil.formataDate(date).toString();
	}

	public String getDateHoraString() {
		return this.date == null ? "" : DateUtil.formataDateTime(date).toString();
	}	

	public Double getTotal() {
		return total;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUsrId() {
		return usrId;
	}

	public void setUsrId(String usrId) {
		this.usrId = usrId;
	}
	
	public String getCliId() {
		return cliId;
	}

	public void setCliId(String cliId) {
		this.cliId = cliId;
	}

	public PendenciaFinanceira() {}

	/**
	 * "id", "description", "total" and "status" are required and throw JSONException when absent.
	 * A "date" that fails to parse is ignored and leaves date null.
	 */
	public PendenciaFinanceira(JSONObject obj) throws JSONException {
		setCodigo(obj.getString("id"));
		setDescription(obj.getString("description"));
		if(obj.has("date") && !obj.isNull("date")){
			try {
				setDate(DateUtil.datetimeFromString(obj.getString("date")));
			} catch (ParseException e) {
			}
		}
		setTotal(obj.getDouble("total"));
		setStatus(obj.getString("status"));
	}

	/**
	 * The id argument becomes codigo; customer and user references are left unset.
	 */
	public PendenciaFinanceira(String id, String code, String description, Double total,String status, Boolean active, Date date, String usrId, String cliId) {
        setCodigo(id);
		setDescription(description);
		setTotal(total);
		setDate(date);
		setStatus(status);
		setUsrId(usrId);
		setCliId(cliId);
	}	

	/**
	 * The first three characters of hashed are replaced with "$2a", so "$2y$10$..." is checked as
	 * "$2a$10$..."; hashed must be at least three characters or subSequence throws. With usePreSha
	 * the SHA-256 of pwd is compared, so this must match how the stored hash was made.
	 */
	public static boolean checkPassword(String pwd, String hashed, boolean usePreSha) throws NoSuchAlgorithmException {
		if(usePreSha){
			return BCrypt.checkpw(Hashes.sha256(pwd), "$2a" + hashed.subSequence(3, hashed.length()));
		}
		return BCrypt.checkpw(pwd, "$2a" + hashed.subSequence(3, hashed.length()));
	}
	
	/**
	 * customer must be non-null, since its id is read here; executeSingle gives the first match or
	 * null.
	 */
	public static PendenciaFinanceira findByCustomer(Cliente customer) {
		return new Select().from(PendenciaFinanceira.class)
		.where("customer_id = ?", customer.getId()).executeSingle();
	}		
	
	public static PendenciaFinanceira findByCodigo(String codigo) {
		return new Select().from(PendenciaFinanceira.class)
		.where("codigo = ?", codigo).executeSingle();
	}	
	
	public static List<PendenciaFinanceira> getAll() {
		return new Select().from(PendenciaFinanceira.class).execute();
	}	
	
	/**
	 * Filters on the cliId text column, not on customer_id, so it only sees rows whose cliId was
	 * set.
	 */
	public static List<PendenciaFinanceira> getPendingFinancial(String codigo) {
	  return new Select().from(PendenciaFinanceira.class)
			.where("cliId = ?", codigo).execute();
	}	
	
	public static void deleteAll() {
		List<PendenciaFinanceira> lista = PendenciaFinanceira.getAll();
		if (lista.size() > 0){
			for(PendenciaFinanceira u : lista){
				u.delete();
			}
		}
	}

	/**
	 * Returns null when no user ID is stored in Preferences; otherwise returns the row whose
	 * codigo equals that ID, or null if none matches.
	 */
	public static PendenciaFinanceira getLoggedUser() {
		String userID = Preferences.getLoggedUserID();
		if(userID == null){
			return null;
		}
		return findByCodigo(userID);
	}
}
