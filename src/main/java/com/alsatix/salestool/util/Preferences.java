/*
 * Keeps app settings in one private SharedPreferences file, named by DEFAULT_CONFIG_NAME, behind
 * typed getters and setters. The settings cover the last sync time, the logged user, the server
 * host and web-service type, stock defaults, device numbers and many on/off flags. The constructor
 * opens the file once and keeps one editor; every setter writes through that editor and commits at
 * once, so a value is saved as soon as its setter returns. Static helpers reopen the same file
 * through ApplicationManager's context, so code without an instance reads the same values. The
 * user record spans nine keys that setUser, getUser and clearUser write, read and remove as a
 * group.
 */
package com.alsatix.salestool.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsatix.salestool.ApplicationManager;
import com.alsatix.salestool.R;
import com.alsatix.salestool.entity.User;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Classe única para gerenciar todo o acesso às {@link SharedPreferences} padrão
 * <p>
 * A intenção é facilitar o acesso e a manutenção, tanto para leitura, como para
 * gravação.
 * </p>
 * 
 */
public class Preferences {

	// Permite salvar a data e hora da última vez que foi sincronizado com o
	// servidor
	public static final String LAST_SYNC = "lastSync";
	/**
	 * Filled by clearUser with the current user id just before the user keys are removed, so the
	 * id is still readable after logout through getLastLoggedUserId.
	 */
	public static final String LAST_LOGGED_USER_ID = "lastLoggedUserId";
	

	// Parâmetro que define o layout padrão a ser mostrado nos produtos da ficha do cliente
	public static final String DEFAULT_PRODUCT_VIEW_LAYOUT = "defaultProductViewLayout";
	// URL onde está hospedado o Host
	public static final String DEFAULT_HOST = "defaultHost";
	//ID do usuario
	public static final String DEFAULT_USER_ID = "defaultUserId";
	//CODFILIAL do usuario
	public static final String DEFAULT_USER_COD_FILIAL = "defaultCodFilial";
	// Nome do usuario
	public static final String DEFAULT_USER_NAME = "defaultUserName";
	//USERNAME
	public static final String DEFAULT_USER_USERNAME = "defaultUserUsername";
	// E-mail do usuario
	public static final String DEFAULT_USER_EMAIL = "defaultUserEmail";
	//Verifica se o usuario logado é admin
	public static final String DEFAULT_USER_ADMIN = "defaultUserAdmin";
	//ID da representada do usuario
	public static final String DEFAULT_USER_SELLER_ID = "defaultUserSellerId";
	//Verifica se o usuario logado esta com o gps ativado
	public static final String DEFAULT_USER_TRACK_LOCATION = "defaultUserTrackLocation";
	//PASSWORD
	public static final String DEFAULT_USER_PASSWORD = "defaultUserPassword";
	//Parametro do estoque Default
	public static final String DEFAULT_ESTOQUE = "defaultEstoque";
	public static final String DEFAULT_ESTOQUE_DESCRIPTION = "defaultEstoqueDescription";
	
    //CODIGO/NUMERO Device
	public static final String DEVICE_CODIGO = "deviceCodigo";
	/**
	 * Both device keys are stored as ints but their getters return strings, or null when the key
	 * was never written.
	 */
	public static final String DEVICE_NUMERO = "deviceNumero";
	
	
	//Parametros globais
	public static final String PARAM_ORDER_CUSTOMER_INACTIVE = "orderCustomerInactive";
	public static final String PARAM_ORDER_CUSTOMER_BLOCKED = "orderCustomerBlocked";
	public static final String PARAM_ENABLE_CASHIER_FUNCTIONALITY = "enableCashierFunctionality";
	public static final String PARAM_ENABLE_ORDER_UPDATE_FROM_CLIENT_FUNCTIONALITY = "enableOrderUpdateFromClientFunctionality";
	public static final String PARAM_ENABLE_ORDER_CLASSIFICATION_FUNCTIONALITY ="enableOrderClassificationFunctionality";
	public static final String PARAM_ENABLE_ORDER_TYPE_FUNCTIONALITY ="enableOrderTypeFunctionality";
	public static final String PARAM_ENABLE_ORDER_SEARCH_FUNCTIONALITY ="enableOrderSearchFunctionality";
	public static final String PARAM_ENABLE_ORDER_CUSTOMER_TYPE_FUNCTIONALITY ="enableOrderCustomerTypeFunctionality";
    public static final String PARAM_ENABLE_ORDER_PRODUCT_DIVISION_FUNCTIONALITY ="enableOrderProductDivisionFunctionality";
    public static final String PARAM_ENABLE_ORDER_PRODUCT_UNIT_AMOUNT_FUNCTIONALITY ="enableOrderProductUnitAmountFunctionality";
    public static final String PARAM_ENABLE_ORDER_SYNC_FROM_TIME_FUNCTIONALITY ="enableOrderSyncFromTimeFunctionality";
    public static final String PARAM_ENABLE_PRICE_LIST_FUNCTIONALITY ="enablePriceListFunctionality";
    public static final String PARAM_ENABLE_PRICE_LIST_CHANGE_ALERT_FUNCTIONALITY ="enablePriceListChangeAlertFunctionality";
    /**
     * Unlike the flag keys around it, this one holds an int, and getPriceListChangeTime returns it
     * as a string or null.
     */
    public static final String PARAM_PRICE_LIST_CHANGE_TIME_FUNCTIONALITY = "priceListChangeTime";
    public static final String PARAM_ENABLE_PRICE_LIST_CUSTOMER_FUNCTIONALITY ="enablePriceListCustomerFunctionality";
    public static final String PARAM_ENABLE_CUSTOMER_REGISTER_FULL_CHECK_FUNCTIONALITY ="enableCustomerRegisterFullCheckFunctionality";
    public static final String PARAM_ENABLE_CUSTOMER_AUTO_DISCOUNT_FUNCTIONALITY ="enableCustomerAutoDiscountFunctionality";
    public static final String PARAM_ENABLE_PRODUCT_LIST_DISCOUNT_FUNCTIONALITY ="enableProductListDiscountFunctionality";
    public static final String PARAM_DISABLE_CUSTOMER_RELATION_REPRESENTED_FUNCTIONALITY ="disableCustomerRelationRepresentedFunctionality";
    public static final String PARAM_ENABLE_PRODUCT_PROMOTIONAL_HIDE_FUNCTIONALITY ="enableProductPromotionalHideFunctionality";
    public static final String PARAM_ENABLE_PRODUCT_PROGRESSIVE_DISCOUNT_FUNCTIONALITY ="enableProductProgressiveDiscountFunctionality";
    public static final String PARAM_ENABLE_PRODUCT_LEVEL_FUNCTIONALITY = "enableProductLevelFunctionality";
    public static final String PARAM_ENABLE_PRODUCT_TWO_LEVEL_FUNCTIONALITY = "enableProductTwoLevelFunctionality";
    /**
     * Stored as a float; getMaxDiscount returns -1 when it has never been set, so callers can tell
     * "no limit configured" apart from a real 0.
     */
    public static final String PARAM_MAX_DISCOUNT ="paramMaxDiscount";
    
    //CONFIG DOCUMENTO CLIENTE
    public static final String PARAM_CUSTOMER_DOCUMENT_REQUIRED = "customerDocumentRequired";
    public static final String PARAM_CUSTOMER_DOCUMENT_VALIDATE = "customerDocumentValidate";
    public static final String PARAM_CUSTOMER_DOCUMENT_MASK = "customerDocumentMask";
    public static final String PARAM_CUSTOMER_DOCUMENT_EXISTS_CHECK = "customerDocumentExistsCheck";
    
    //FLAVOR DIRECTORY
    public static final String FLAVOR_AP = "default";
    
    /**
     * Name of the file opened by the constructor and by every static helper; changing it points
     * all reads and writes at another file, so values saved under the old name stop being seen.
     */
    public static final String DEFAULT_CONFIG_NAME = "config";    
	/**
	 * Read by isIntegration and by the static integration method, which treat only the exact value
	 * integration as true.
	 */
	public static final String DEFAULT_WS_TYPE = "defaultWsType";
	
	//PARAM INTEGRATION
	public static final String PARAM_SYNC_TAXATION = "paramSyncTaxation";

	/**
	 * Returned unchanged by getClienteApp; it is a compile-time constant, not a stored preference.
	 */
	public static final String CLIENTE_APP = "DEFAULT";
	
	/**
	 * Opened once in the constructor; every instance getter reads from it.
	 */
	private SharedPreferences prefs;
	/**
	 * Single editor shared by all setters of this instance; each setter commits through it, so any
	 * pending change on it is written by the next commit.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Kept only so getFlavorAppValue can read a string resource.
	 */
	private Context ctx;

	public Preferences(Context ctx) {
		this.ctx = ctx;
		// MODE_PRIVATE keeps the file readable only by this app; the static helpers open it with
		// the same name and mode, so they see the same data.
		prefs = ctx.getSharedPreferences(DEFAULT_CONFIG_NAME, Context.MODE_PRIVATE);
		// The editor is created once here rather than per call, which is why getPreferencesEditor
		// hands out the same object each time.
		editor = prefs.edit();
	}

	/**
	 * Obtem o objeto {@link SharedPreferences.Editor} das {@link SharedPreferences} default
	 * 
	 * @return objeto {@link SharedPreferences.Editor}
	 */
	public SharedPreferences.Editor getPreferencesEditor() {
		// A caller that puts values on this editor without committing will have them saved by the
		// next setter on this instance, because every setter calls commit on this same editor.
		return editor;
	}

	/**
	 * Obtem a data do último horário em que foi sincronizado com o servidor 
	 * @return {@link Date} ou <code>null</code> se nunca foi sincronizado
	 */
	public Date getLastSyncDate() {
		// -1 stands for "never synced", since setLastSyncDate only stores the millisecond value of
		// a real Date.
		long time = prefs.getLong(Preferences.LAST_SYNC, -1);
		// Runs before the -1 check, so it also prints when nothing was stored; in that case it
		// formats new Date(-1), one millisecond before the epoch.
		System.out.println("CLASS -> PREFERENCES.JAVA L113 VALUE LASTSYNC method: getLastSyncDate()::=============================> " + new SimpleDateFormat("dd/MM/yyyy").format(new Date(time)));
		// Example: a stored 0 gives the epoch Date, while a missing key gives -1 and so null.
		return (time == -1) ? null : new Date(time);
	}

	public void setLastSyncDate(Date lastSyncTime) {
		// A null date is silently ignored, so this method can never clear a stored sync time; the
		// previous value stays.
		if (lastSyncTime != null) {
			editor.putLong(Preferences.LAST_SYNC, lastSyncTime.getTime());
			editor.commit();
		}
	}

	/**
	 * Relaciona o layout a ser exibido na listagem de produtos na ficha do cliente.
	 * 
	 * @return null se não haver um valor padrão
	 */
	public ProductViewLayout getDefaultProductViewLayout() {
		// Stays null when the key is missing or holds a name not matched below.
		ProductViewLayout layout = null;
		String prefsLayout = prefs.getString(Preferences.DEFAULT_PRODUCT_VIEW_LAYOUT, null);
		
		if (prefsLayout != null) {
            // Matches the enum name written by setDefaultProductViewLayout; only GRID_VIEW and
            // LIST_VIEW are recognised, so a stored SIMULATION_VIEW or FLIP_VIEW reads back as
            // null.
            if (prefsLayout.equals(ProductViewLayout.GRID_VIEW.toString())) {
            	layout = ProductViewLayout.GRID_VIEW;	
            }else if (prefsLayout.equals(ProductViewLayout.LIST_VIEW.toString())) {
            	layout = ProductViewLayout.LIST_VIEW;	
            }
		}
		return layout;
	}

	/**
	 * @param defaultLayout {@link ProductViewLayout} string que será
	 * gravado como view padrão.
	 */
	public void setDefaultProductViewLayout(ProductViewLayout defaultLayout) {
		// Stores the enum constant's name as text; a null layout throws NullPointerException on
		// toString before anything is written.
		editor.putString(Preferences.DEFAULT_PRODUCT_VIEW_LAYOUT, defaultLayout.toString());
		editor.commit();
	}
	
	/**
	 * Obtem a URL do host do servidor de sincronização padrão.
	 */
	public String getDefaultSyncHost() {
		// Raw stored value, returned with no trimming or prefix handling; compare
		// getDefaultHostname.
		return prefs.getString(Preferences.DEFAULT_HOST, null);
	}

	public void setDefaultSyncHost(String defaultSyncHost) {
		editor.putString(Preferences.DEFAULT_HOST, defaultSyncHost);
		editor.commit();
	}
	
	public String getDefaultUserId() {
		return prefs.getString(Preferences.DEFAULT_USER_ID, null);
	}

	public void setDefaultUserId(String defaultUserId) {
		editor.putString(Preferences.DEFAULT_USER_ID, defaultUserId);
		editor.commit();
	}
	
	/**
	 * Written only by setLastLoggedUserId, which clearUser calls before it removes the user keys.
	 */
	public String getLastLoggedUserId() {
		return prefs.getString(Preferences.LAST_LOGGED_USER_ID, null);
	}
	
	/**
	 * Writes the same key that setUser stores the branch code under, so a later setUser or
	 * clearUser overwrites or removes this value.
	 */
	public void setDefaultUserCodFilial(String defaultFilial) {
		editor.putString(Preferences.DEFAULT_USER_COD_FILIAL, defaultFilial);
		editor.commit();
	}
	
	/**
	 * Despite the name, reads the current user's branch-code key, which clearUser removes; it
	 * returns null after logout.
	 */
	public String getLastLoggedUserCodFilial() {
		return prefs.getString(Preferences.DEFAULT_USER_COD_FILIAL, null);
	}
	
	public void setLastLoggedUserId(String loggedUserId) {
		editor.putString(Preferences.LAST_LOGGED_USER_ID, loggedUserId);
		editor.commit();
	}
	
	/**
	 * Static shortcut for the user id key, reading the same file through ApplicationManager's
	 * context, so it works without a Preferences instance.
	 */
	public static String getLoggedUserID(){
		return ApplicationManager.getContext().getSharedPreferences(
				Preferences.DEFAULT_CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(Preferences.DEFAULT_USER_ID, null);
	}
	
	/**
	 * Builds the same User as getUser, but through ApplicationManager's context instead of this
	 * instance's prefs; both read the file named by DEFAULT_CONFIG_NAME.
	 */
	public User getLoggedUsr(){
		SharedPreferences pfs = ApplicationManager.getContext().getSharedPreferences(
				Preferences.DEFAULT_CONFIG_NAME, Context.MODE_PRIVATE);
	    
	    User u = new User();
	    u.setId(pfs.getString(Preferences.DEFAULT_USER_ID, null));
	    u.setName(pfs.getString(Preferences.DEFAULT_USER_NAME, null));
	    u.setUsername(pfs.getString(Preferences.DEFAULT_USER_USERNAME, null));
	    u.setEmail(pfs.getString(Preferences.DEFAULT_USER_EMAIL, null));
	    // Boolean.parseBoolean returns true only for the text "true", ignoring case, and false for
	    // null or any other text, so a missing key yields false.
	    u.setAdmin(Boolean.parseBoolean(pfs.getString(Preferences.DEFAULT_USER_ADMIN, null)));
	    u.setSellerId(pfs.getString(Preferences.DEFAULT_USER_SELLER_ID, null));
	    u.setTrackLocation(Boolean.parseBoolean(pfs.getString(Preferences.DEFAULT_USER_TRACK_LOCATION, null)));
	    u.setPasswordHashed(pfs.getString(Preferences.DEFAULT_USER_PASSWORD, null));
	    u.setCodFilial(pfs.getString(Preferences.DEFAULT_USER_COD_FILIAL, null));

	    return u;
	}
	
	/**
	 * Never returns null: with no stored user, every string field is null and both flags are
	 * false, so callers must check the id to know whether a user is present.
	 */
	public User getUser() {
		
	    User u = new User();
	    u.setId(prefs.getString(Preferences.DEFAULT_USER_ID, null));
	    u.setName(prefs.getString(Preferences.DEFAULT_USER_NAME, null));
	    u.setUsername(prefs.getString(Preferences.DEFAULT_USER_USERNAME, null));
	    u.setEmail(prefs.getString(Preferences.DEFAULT_USER_EMAIL, null));
	    u.setAdmin(Boolean.parseBoolean(prefs.getString(Preferences.DEFAULT_USER_ADMIN, null)));
	    u.setSellerId(prefs.getString(Preferences.DEFAULT_USER_SELLER_ID, null));
	    u.setTrackLocation(Boolean.parseBoolean(prefs.getString(Preferences.DEFAULT_USER_TRACK_LOCATION, null)));
	    u.setPasswordHashed(prefs.getString(Preferences.DEFAULT_USER_PASSWORD, null));
	    u.setCodFilial(prefs.getString(Preferences.DEFAULT_USER_COD_FILIAL, null));
	    

	    return u;
	}

	/**
	 * getAdmin and getTrackLocation must be non-null, since toString is called on them; String
	 * fields may be null, and putString with null removes that key.
	 */
	public void setUser(User u){
		editor.putString(Preferences.DEFAULT_USER_ID , u.getId());
		editor.putString(Preferences.DEFAULT_USER_NAME,u.getName());
		editor.putString(Preferences.DEFAULT_USER_USERNAME,u.getUsername());
		editor.putString(Preferences.DEFAULT_USER_EMAIL,u.getEmail());
		// Booleans are kept as the text "true" or "false" so the getters can read them back with
		// Boolean.parseBoolean.
		editor.putString(Preferences.DEFAULT_USER_ADMIN,u.getAdmin().toString());
		editor.putString(Preferences.DEFAULT_USER_SELLER_ID,u.getSellerId());
		editor.putString(Preferences.DEFAULT_USER_TRACK_LOCATION,u.getTrackLocation().toString());
		editor.putString(Preferences.DEFAULT_USER_PASSWORD,u.getPasswordHashed());
		editor.putString(Preferences.DEFAULT_USER_COD_FILIAL,u.getCodFilial());
		// One commit writes all nine user keys together, plus anything already pending on the
		// shared editor.
		editor.commit();
	}
	
	
	public void clearUser(){
		//salva o ultimo usuario logado
		setLastLoggedUserId(getDefaultUserId());

		editor.remove(Preferences.DEFAULT_USER_ID);
		editor.remove(Preferences.DEFAULT_USER_NAME);
		editor.remove(Preferences.DEFAULT_USER_USERNAME);
		editor.remove(Preferences.DEFAULT_USER_EMAIL);
		editor.remove(Preferences.DEFAULT_USER_ADMIN);
		editor.remove(Preferences.DEFAULT_USER_SELLER_ID);
		editor.remove(Preferences.DEFAULT_USER_TRACK_LOCATION);
		editor.remove(Preferences.DEFAULT_USER_PASSWORD);
		editor.remove(Preferences.DEFAULT_USER_COD_FILIAL);
		// Commits the removals; afterwards getUser returns a User with null fields and false
		// flags.
		editor.commit();
	}
	
	/**
	 * Obtem o usuario logado!
	 */
	public static User getLoggedUser(){
		// Static copy of getLoggedUsr, reading through ApplicationManager's context so it needs no
		// instance; the User it returns is new on each call and is never null.
		SharedPreferences pfs = ApplicationManager.getContext().getSharedPreferences(
				Preferences.DEFAULT_CONFIG_NAME, Context.MODE_PRIVATE);
	    
	    User u = new User();
	    u.setId(pfs.getString(Preferences.DEFAULT_USER_ID, null));
	    u.setName(pfs.getString(Preferences.DEFAULT_USER_NAME, null));
	    u.setUsername(pfs.getString(Preferences.DEFAULT_USER_USERNAME, null));
	    u.setEmail(pfs.getString(Preferences.DEFAULT_USER_EMAIL, null));
	    u.setAdmin(Boolean.parseBoolean(pfs.getString(Preferences.DEFAULT_USER_ADMIN, null)));
	    u.setSellerId(pfs.getString(Preferences.DEFAULT_USER_SELLER_ID, null));
	    u.setTrackLocation(Boolean.parseBoolean(pfs.getString(Preferences.DEFAULT_USER_TRACK_LOCATION, null)));
	    u.setPasswordHashed(pfs.getString(Preferences.DEFAULT_USER_PASSWORD, null));
	    u.setCodFilial(pfs.getString(Preferences.DEFAULT_USER_COD_FILIAL, null));
	    

	    return u;
	}
	
	public float getMaxDiscount() {
		// Returns -1 when no discount limit was stored.
		return prefs.getFloat(Preferences.PARAM_MAX_DISCOUNT, -1);
	}

	public void setMaxDiscount(Double maxDiscount) {
		// Narrows the Double to float, so digits beyond float precision are lost; a null argument
		// throws NullPointerException when unboxed.
		editor.putFloat(Preferences.PARAM_MAX_DISCOUNT, maxDiscount.floatValue());
		editor.commit();
	}	
	
	//=====================ORDER=====================
	public boolean getOrderCustomerInactive() {
		// Defaults to true, so before the server setting arrives this flag reads as on.
		return prefs.getBoolean(Preferences.PARAM_ORDER_CUSTOMER_INACTIVE, true);
	}

	public void setOrderCustomerInactive(Boolean orderCustomerInactive) {
		// Every Boolean-typed setter here unboxes its argument, so passing null throws
		// NullPointerException and nothing is written.
		editor.putBoolean(Preferences.PARAM_ORDER_CUSTOMER_INACTIVE, orderCustomerInactive);
		editor.commit();
	}	
	
	public boolean getOrderCustomerBlocked() {
		// Also defaults to true, like the inactive-customer flag above.
		return prefs.getBoolean(Preferences.PARAM_ORDER_CUSTOMER_BLOCKED, true);
	}

	public void setOrderCustomerBlocked(Boolean orderCustomerBlocked) {
		editor.putBoolean(Preferences.PARAM_ORDER_CUSTOMER_BLOCKED, orderCustomerBlocked);
		editor.commit();
	}
	
	public boolean getEnableCashierFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_ENABLE_CASHIER_FUNCTIONALITY, false);
	}

	public void setEnableCashierFunctionality(Boolean enableCashierFunctionality) {
		editor.putBoolean(Preferences.PARAM_ENABLE_CASHIER_FUNCTIONALITY, enableCashierFunctionality);
		editor.commit();
	}		
	
	public boolean getEnableOrderUpdateFromClientFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_ENABLE_ORDER_UPDATE_FROM_CLIENT_FUNCTIONALITY, false);
	}

	public void setEnableOrderUpdateFromClientFunctionality(Boolean enableOrderUpdateFromClientFunctionality) {
		editor.putBoolean(Preferences.PARAM_ENABLE_ORDER_UPDATE_FROM_CLIENT_FUNCTIONALITY, enableOrderUpdateFromClientFunctionality);
		editor.commit();
	}	

	public boolean getEnableOrderClassificationFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_ENABLE_ORDER_CLASSIFICATION_FUNCTIONALITY, false);
	}

	public void setEnableOrderClassificationFunctionality(Boolean enableOrderClassificationFunctionality) {
		editor.putBoolean(Preferences.PARAM_ENABLE_ORDER_CLASSIFICATION_FUNCTIONALITY, enableOrderClassificationFunctionality);
		editor.commit();
	}
	
	public boolean getEnableOrderTypeFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_ENABLE_ORDER_TYPE_FUNCTIONALITY, false);
	}

	public void setEnableOrderTypeFunctionality(Boolean enableOrderTypeFunctionality) {
		editor.putBoolean(Preferences.PARAM_ENABLE_ORDER_TYPE_FUNCTIONALITY, enableOrderTypeFunctionality);
		editor.commit();
	}
	
	public boolean getEnableOrderSearchFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_ENABLE_ORDER_SEARCH_FUNCTIONALITY, false);
	}

	public void setEnableOrderSearchFunctionality(Boolean enableOrderSearchFunctionality) {
		editor.putBoolean(Preferences.PARAM_ENABLE_ORDER_SEARCH_FUNCTIONALITY, enableOrderSearchFunctionality);
		editor.commit();
	}
	
	public boolean getEnableOrderCustomerTypeFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_ENABLE_ORDER_CUSTOMER_TYPE_FUNCTIONALITY, false);
	}

	public void setEnableOrderCustomerTypeFunctionality(Boolean enableOrderCustomerTypeFunctionality) {
		editor.putBoolean(Preferences.PARAM_ENABLE_ORDER_CUSTOMER_TYPE_FUNCTIONALITY, enableOrderCustomerTypeFunctionality);
		editor.commit();
	}
	
	public boolean getEnableOrderProductDivisionFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_ENABLE_ORDER_PRODUCT_DIVISION_FUNCTIONALITY, false);
	}

	public void setEnableOrderProductDivisionFunctionality(Boolean enableOrderProductDivisionFunctionality) {
		editor.putBoolean(Preferences.PARAM_ENABLE_ORDER_PRODUCT_DIVISION_FUNCTIONALITY, enableOrderProductDivisionFunctionality);
		editor.commit();
	}
	
	public boolean getEnableOrderProductUnitAmountFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_ENABLE_ORDER_PRODUCT_UNIT_AMOUNT_FUNCTIONALITY, false);
	}

	public void setEnableOrderProductUnitAmountFunctionality(Boolean enableOrderProductUnitAmountFunctionality) {
		editor.putBoolean(Preferences.PARAM_ENABLE_ORDER_PRODUCT_UNIT_AMOUNT_FUNCTIONALITY, enableOrderProductUnitAmountFunctionality);
		editor.commit();
	}	
	
	public boolean getEnablePriceListFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_ENABLE_PRICE_LIST_FUNCTIONALITY, false);
	}

	public void setEnablePriceListFunctionality(Boolean enablePriceListFunctionality) {
		editor.putBoolean(Preferences.PARAM_ENABLE_PRICE_LIST_FUNCTIONALITY, enablePriceListFunctionality);
		editor.commit();
	}	
	
	public boolean getEnablePriceListChangeAlertFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_ENABLE_PRICE_LIST_CHANGE_ALERT_FUNCTIONALITY, false);
	}

	public void setEnablePriceListChangeAlertFunctionality(Boolean enablePriceListChangeAlertFunctionality) {
		editor.putBoolean(Preferences.PARAM_ENABLE_PRICE_LIST_CHANGE_ALERT_FUNCTIONALITY, enablePriceListChangeAlertFunctionality);
		editor.commit();
	}	
	
	public String getPriceListChangeTime() {
		// contains separates "never set" (null) from a stored 0 (the string "0"); for example,
		// setPriceListChangeTime(30) makes this return "30".
		return prefs.contains(Preferences.PARAM_PRICE_LIST_CHANGE_TIME_FUNCTIONALITY) ? String.valueOf(prefs.getInt(Preferences.PARAM_PRICE_LIST_CHANGE_TIME_FUNCTIONALITY, 0)) : null;
	}

	public void setPriceListChangeTime(int time) {
		// Stored as an int; the getter turns it into a string.
		editor.putInt(Preferences.PARAM_PRICE_LIST_CHANGE_TIME_FUNCTIONALITY, time);
		editor.commit();
	}	

	public boolean getEnablePriceListCustomerFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_ENABLE_PRICE_LIST_CUSTOMER_FUNCTIONALITY, false);
	}

	public void setEnablePriceListCustomerFunctionality(Boolean enablePriceListCustomerFunctionality) {
		editor.putBoolean(Preferences.PARAM_ENABLE_PRICE_LIST_CUSTOMER_FUNCTIONALITY, enablePriceListCustomerFunctionality);
		editor.commit();
	}	
		
	public boolean getEnableCustomerRegisterFullCheckFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_ENABLE_CUSTOMER_REGISTER_FULL_CHECK_FUNCTIONALITY, false);
	}

	public void setEnableCustomerRegisterFullCheckFunctionality(Boolean enableCustomerRegisterFullCheckFunctionality) {
		editor.putBoolean(Preferences.PARAM_ENABLE_CUSTOMER_REGISTER_FULL_CHECK_FUNCTIONALITY, enableCustomerRegisterFullCheckFunctionality);
		editor.commit();
	}	
	
	public boolean getEnableCustomerAutoDiscountFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_ENABLE_CUSTOMER_AUTO_DISCOUNT_FUNCTIONALITY, false);
	}

	public void setEnableCustomerAutoDiscountFunctionality(Boolean enableCustomerAutoDiscountFunctionality) {
		editor.putBoolean(Preferences.PARAM_ENABLE_CUSTOMER_AUTO_DISCOUNT_FUNCTIONALITY, enableCustomerAutoDiscountFunctionality);
		editor.commit();
	}	
	
	public boolean getEnableProductListDiscountFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_ENABLE_PRODUCT_LIST_DISCOUNT_FUNCTIONALITY, false);
	}

	public void setEnableProductListDiscountFunctionality(Boolean enableProductListDiscountFunctionality) {
		editor.putBoolean(Preferences.PARAM_ENABLE_PRODUCT_LIST_DISCOUNT_FUNCTIONALITY, enableProductListDiscountFunctionality);
		editor.commit();
	}
	
	public boolean getDisableCustomerRelationRepresentedFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_DISABLE_CUSTOMER_RELATION_REPRESENTED_FUNCTIONALITY, false);
	}

	public void setDisableCustomerRelationRepresentedFunctionality(Boolean disableCustomerRelationRepresentedFunctionality) {
		editor.putBoolean(Preferences.PARAM_DISABLE_CUSTOMER_RELATION_REPRESENTED_FUNCTIONALITY, disableCustomerRelationRepresentedFunctionality);
		editor.commit();
	}	
	
	public boolean getEnableOrderSyncFromTimeFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_ENABLE_ORDER_SYNC_FROM_TIME_FUNCTIONALITY, false);
	}

	public void setEnableOrderSyncFromTimeFunctionality(Boolean enableOrderSyncFromTimeFunctionality) {
		editor.putBoolean(Preferences.PARAM_ENABLE_ORDER_SYNC_FROM_TIME_FUNCTIONALITY, enableOrderSyncFromTimeFunctionality);
		editor.commit();
	}
	
	public boolean getEnableProductPromotionalHideFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_ENABLE_PRODUCT_PROMOTIONAL_HIDE_FUNCTIONALITY, false);
	}

	public void setEnableProductPromotionalHideFunctionality(Boolean enableProductPromotionalHideFunctionality) {
		editor.putBoolean(Preferences.PARAM_ENABLE_PRODUCT_PROMOTIONAL_HIDE_FUNCTIONALITY, enableProductPromotionalHideFunctionality);
		editor.commit();
	}
	
	//=========================PRODUCT==========================================//
	public boolean getEnableProductProgressiveDiscountFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_ENABLE_PRODUCT_PROGRESSIVE_DISCOUNT_FUNCTIONALITY, false);
	}

	public void setEnableProductProgressiveDiscountFunctionality(Boolean enableProductProgressiveDiscountFunctionality) {
		editor.putBoolean(Preferences.PARAM_ENABLE_PRODUCT_PROGRESSIVE_DISCOUNT_FUNCTIONALITY, enableProductProgressiveDiscountFunctionality);
		editor.commit();
	}
	
	public boolean getEnableProductLevelFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_ENABLE_PRODUCT_LEVEL_FUNCTIONALITY, false);
	}
	
	public void setEnableProductLevelFunctionality(Boolean enableProductLevelFunctionality) {
		editor.putBoolean(Preferences.PARAM_ENABLE_PRODUCT_LEVEL_FUNCTIONALITY, enableProductLevelFunctionality);
		editor.commit();
	}
	
	public boolean getEnableProductTwoLevelFunctionality() {
		return prefs.getBoolean(Preferences.PARAM_ENABLE_PRODUCT_TWO_LEVEL_FUNCTIONALITY, false);
	}
	
	public void setEnableProductTwoLevelFunctionality(Boolean enableProductTwoLevelFunctionality) {
		editor.putBoolean(Preferences.PARAM_ENABLE_PRODUCT_TWO_LEVEL_FUNCTIONALITY, enableProductTwoLevelFunctionality);
		editor.commit();
	}
	//-----------------------------------------------------------------------------//
	
	public String getDefaultEstoque() {
		return prefs.getString(Preferences.DEFAULT_ESTOQUE, null);
	}

	public void setDefaultEstoque(String defaultEstoque) {
		editor.putString(Preferences.DEFAULT_ESTOQUE, defaultEstoque);
		editor.commit();
	}
	
	public String getDefaultEstoqueDescription() {
		return prefs.getString(Preferences.DEFAULT_ESTOQUE_DESCRIPTION, null);
	}

	public void setDefaultEstoqueDescription(String defaultEstoqueDescription) {
		editor.putString(Preferences.DEFAULT_ESTOQUE_DESCRIPTION, defaultEstoqueDescription);
		editor.commit();
	}
	
	public String getDeviceCodigo() {
		// Same absent-versus-zero rule as getPriceListChangeTime: a missing key gives null, a
		// stored 0 gives "0".
		return prefs.contains(Preferences.DEVICE_CODIGO) ? String.valueOf(prefs.getInt(Preferences.DEVICE_CODIGO, 0)) : null;
	}

	public void setDeviceCodigo(int defaultDeviceCodigo) {
		editor.putInt(Preferences.DEVICE_CODIGO, defaultDeviceCodigo);
		editor.commit();
	}
	
	public String getDeviceNumero() {
		// Returns the int from setDeviceNumero as a string, or null when never set.
		return prefs.contains(Preferences.DEVICE_NUMERO) ? String.valueOf(prefs.getInt(Preferences.DEVICE_NUMERO, 0)) : null;
	}

	public void setDeviceNumero(int defaultDeviceNumero) {
		editor.putInt(Preferences.DEVICE_NUMERO, defaultDeviceNumero);
		editor.commit();
	}
	
	public String getDefaultWsType() {
		// Raw web-service type; isIntegration and integration interpret it.
		return prefs.getString(Preferences.DEFAULT_WS_TYPE, null);
	}
	
	public void setDefaultWsType(String wsType) {
		editor.putString(Preferences.DEFAULT_WS_TYPE, wsType);
		editor.commit();
	}

	public boolean getParamCustomerDocumentRequired() {
		return prefs.getBoolean(Preferences.PARAM_CUSTOMER_DOCUMENT_REQUIRED, false);
	}

	/**
	 * These four document setters take primitive boolean, so unlike the Boolean setters above they
	 * cannot receive null.
	 */
	public void setParamCustomerDocumentRequired(boolean paramCustomerDocumentRequired) {
		editor.putBoolean(Preferences.PARAM_CUSTOMER_DOCUMENT_REQUIRED, paramCustomerDocumentRequired);
		editor.commit();
	}	
	
	public boolean getParamCustomerDocumentValidate() {
		return prefs.getBoolean(Preferences.PARAM_CUSTOMER_DOCUMENT_VALIDATE, false);
	}

	public void setParamCustomerDocumentValidate(boolean paramCustomerDocumentValidate) {
		editor.putBoolean(Preferences.PARAM_CUSTOMER_DOCUMENT_VALIDATE, paramCustomerDocumentValidate);
		editor.commit();
	}	
	
	public boolean getParamCustomerDocumentMask() {
		return prefs.getBoolean(Preferences.PARAM_CUSTOMER_DOCUMENT_MASK, false);
	}

	public void setParamCustomerDocumentMask(boolean paramCustomerDocumentMask) {
		editor.putBoolean(Preferences.PARAM_CUSTOMER_DOCUMENT_MASK, paramCustomerDocumentMask);
		editor.commit();
	}
	
	public boolean getParamCustomerDocumentExistsCheck() {
		return prefs.getBoolean(Preferences.PARAM_CUSTOMER_DOCUMENT_EXISTS_CHECK, false);
	}

	public void setParamCustomerDocumentExistsCheck(boolean paramCustomerDocumentExistsCheck) {
		editor.putBoolean(Preferences.PARAM_CUSTOMER_DOCUMENT_EXISTS_CHECK, paramCustomerDocumentExistsCheck);
		editor.commit();
	}	
	
	// Verifica se o tipo de WS configurado é "integration"
	public boolean isIntegration(){
		// Only the exact, case-sensitive value integration gives true; regular, null, an empty
		// string or any other text all give false.
		boolean result = false;
		
		String type = getDefaultWsType();
		if(type != null){
			// The regular branch below leaves result at false, the same value as any unmatched
			// type.
			if("integration".equals(type)){
				result = true;
			} else if("regular".equals(type)){
				result = false;
			}
		}
		return result;
	}
	   
	//PEGA HOST PADAO
	public static String getDefaultHost(Context ctx){
		// Uses the caller's context instead of ApplicationManager's, for code that has a context
		// at hand; reads the same file and key as getDefaultSyncHost.
		return ctx.getSharedPreferences(
				Preferences.DEFAULT_CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(Preferences.DEFAULT_HOST, null);
	}
   public static String getDefaultHost(){
	   // Same value as getDefaultHost(ctx), read through the application context.
	   return ApplicationManager.getContext().getSharedPreferences(
				Preferences.DEFAULT_CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(Preferences.DEFAULT_HOST, null);
   }
   public static String getDefaultHostname(){
	   String hostname = ApplicationManager.getContext().getSharedPreferences(
				Preferences.DEFAULT_CONFIG_NAME, Context.MODE_PRIVATE)
				.getString(Preferences.DEFAULT_HOST, null);
	   hostname = hostname == null || hostname.trim().isEmpty() ? null :  hostname.replace("http://", "");
	   return hostname;
   }
	
	 /**
	  * Static form of isIntegration, opening the file through ApplicationManager's context; it
	  * applies the same rule, true only for the exact text integration.
	  */
	 public static boolean integration(){
		 
		 boolean result = false;
		 SharedPreferences prefs = ApplicationManager.getContext().getSharedPreferences(Preferences.DEFAULT_CONFIG_NAME, Context.MODE_PRIVATE);
	     String type = prefs.getString(Preferences.DEFAULT_WS_TYPE, null);
		
		if(type != null){
			if("integration".equals(type)){
				result = true;
			} else if("regular".equals(type)){
				result = false;
			}
		}
		return result;
	 }
	   
	public String getClienteApp() {
		return CLIENTE_APP;
	}
	
	public String getFlavorAppValue(){
		String valueNew = null;
		// The two identifiers tested here both map to the first one; any other identifier from the
		// string resource is returned unchanged.
		if(!ctx.getString(R.string.app_source_identifier).equals("neosimportadora") && !ctx.getString(R.string.app_source_identifier).equals("neosimportadoraag")){
			valueNew = ctx.getString(R.string.app_source_identifier);
		}else{
			valueNew = "neosimportadora";
		}
		// Prints the chosen value to standard output on every call.
		System.out.println("METHOD::: getFlavorAppValue()::::: " + valueNew);
		return valueNew;
	}
	
	public static String getFlavorAppValueAll(){
		// Returns the resource value as is, without the mapping that getFlavorAppValue applies to
		// the two special identifiers.
		return ApplicationManager.getContext().getString(R.string.app_source_identifier);
	}
	
	public String getSyncTaxation() {
		// Returns null when the taxation sync value was never stored.
		return prefs.getString(Preferences.PARAM_SYNC_TAXATION, null);
	}

	public void setSyncTaxation(String paramSyncTaxation) {
		// Calling toString on the argument makes a null value throw NullPointerException, so this
		// setter cannot remove the key.
		editor.putString(Preferences.PARAM_SYNC_TAXATION, paramSyncTaxation.toString());
		editor.commit();
	}
}
