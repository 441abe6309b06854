/*
 * Stores the price of one product in one price list as a local ActiveAndroid row, built from a
 * server JSON object and linked to its ListaPreco and Produto rows. The lookup methods query by
 * product or by price list. For the regiamar flavors, findByListaPreco also drops products whose
 * filial codes don't match the logged-in user's, then sorts the rest by product code through the
 * Comparator and compareTo. The sort and reverse helpers change the passed list in place rather
 * than building a new one.
 */
package com.alsatix.salestool.entity;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.alsatix.salestool.util.DateUtil;
import com.alsatix.salestool.util.NumberUtil;
import com.alsatix.salestool.util.Preferences;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ListaPrecoProduto")
public class ListaPrecoProduto extends Model implements Serializable, Comparable<ListaPrecoProduto> {
	private static final long serialVersionUID = 1L;

	@Column(name = "codigo")
	private String codigo;

	/**
	 * Deleting the referenced ListaPreco row also deletes this row, through the foreign key's ON
	 * DELETE CASCADE.
	 */
	@Column(name = "lista_preco_id", onDelete = Column.ForeignKeyAction.CASCADE)
	private ListaPreco listaPreco;

	/**
	 * Deleting the referenced Produto row likewise cascades to this row.
	 */
	@Column(name = "produto_id", onDelete = Column.ForeignKeyAction.CASCADE)
	private Produto produto;

	@Column(name = "preco")
	private Double preco;

	@Column(name = "preco_min")
	private Double precoMin;

	@Column(name = "dataAlteracaoPreco")
	private Date dataAlteracaoPreco;


	private static Preferences prefs;

	public ListaPrecoProduto() {
		super();
	}

	/**
	 * Each field is set only when its key is present and not JSON null, so missing keys leave the
	 * field null; an id of 42 is stored as the string "42", and a priceChangeDate that fails to
	 * parse is ignored, leaving the date null.
	 */
	public ListaPrecoProduto(JSONObject json, ListaPreco lp, Produto p) throws JSONException {
		super();
		if (json.has("id") && !json.isNull("id"))
			setCodigo(String.valueOf(json.getInt("id")));
		if (json.has("price") && !json.isNull("price"))
			setPreco(json.getDouble("price"));

		if (json.has("priceMinimum") && !json.isNull("priceMinimum"))
			setPrecoMin(json.getDouble("priceMinimum"));

		if (json.has("priceChangeDate") && !json.isNull("priceChangeDate")) {
			try {
				setDataAlteracaoPreco(DateUtil.datetimeFromString(json.getString("priceChangeDate")));
			} catch (ParseException e) {}
		}
		setListaPreco(lp);
		setProduto(p);
	}

	public String getCodigo() {return codigo;}
	public void setCodigo(String codigo) {this.codigo = codigo;}

	public ListaPreco getListaPreco() {return listaPreco;}
	public void setListaPreco(ListaPreco listaPreco) {this.listaPreco = listaPreco;}

	public Produto getProduto() {return produto;}
	public void setProduto(Produto produto) {this.produto = produto;}

	public Double getPreco() {return preco;}
	public String getPrecoString() {return NumberUtil.numberToCurrencyString(getPreco());}
	public void setPreco(Double preco) {this.preco = preco;}

	public Double getPrecoMin() {return precoMin;}
	public void setPrecoMin(Double precoMin) {this.precoMin = precoMin;}

	public Date getDataAlteracaoPreco() {return dataAlteracaoPreco;}
	public String getDataAlteracaoPrecoString() {return DateUtil.formataDate(dataAlteracaoPreco).toString();}
	public String getDataHoraAlteracaoPrecoString() {return DateUtil.formataDateTime(dataAlteracaoPreco).toString();}
	public void setDataAlteracaoPreco(Date dataAlteracaoPreco) {this.dataAlteracaoPreco = dataAlteracaoPreco;}

	public static List<ListaPrecoProduto> getAll() {
		return new Select()
				.from(ListaPrecoProduto.class)
				.execute();
	}

	/**
	 * Matches on the product's row id, not its code, so p must be a saved, non-null Produto.
	 */
	public static List<ListaPrecoProduto> findByProduto(Produto p) {
		return new Select()
				.from(ListaPrecoProduto.class)
				.where("produto_id = ?", p.getId())
				.execute();
	}

	/**
	 * The result ends up ordered by product code ascending, because both in-memory sorts compare
	 * product codes; Collections.sort is stable, so rows with equal product codes keep the codigo
	 * DESC order from the query.
	 */
	public static List<ListaPrecoProduto> findByListaPreco(ListaPreco lp) {
		Log.e("ListaPreco", "public static List<ListaPrecoProduto> findByListaPreco(ListaPreco lp) {....." + " " + lp.getId());
		List<ListaPrecoProduto> ls =new Select()
				.from(ListaPrecoProduto.class)
				.where("lista_preco_id = ?", lp.getId())
				.orderBy("codigo DESC")
				.execute();

		// The filial filter runs only for the regiamar and devregiamar flavors, compared
		// case-insensitively; any other flavor gets every row of the list.
		String flavor = Preferences.getFlavorAppValueAll();

		if (flavor.equalsIgnoreCase("regiamar") || flavor.equalsIgnoreCase("devregiamar")) {

			Log.e("prefs", "prefs.......................... " + prefs);
			Log.d("getCodigoFilialVendedor", "getCodigoFilialVendedor............................ " + getCodigoFilialVendedor());

			filterProductFilialVendors(ls);

		}

		ordenaPorCode(ls);
		sort(ls);

		return ls;
	}

	public static List<ListaPrecoProduto> findByListaPrecoTeste(int id) {
		Log.e("ListaPreco", "    public static List<ListaPrecoProduto> findByListaPrecoTeste(int id) {....." + " " + id);
		List<ListaPrecoProduto> ls = new Select()
				.from(ListaPrecoProduto.class)
				.where("lista_preco_id = ?", id)
				.orderBy("codigo DESC")
				.execute();

		// The logging reads each row's product, so every row returned here needs a linked Produto
		// or the loop throws.
		for (ListaPrecoProduto lpp : ls) {
			Log.e("e","ListaPrecoProdutoConsulta código: " + lpp.getCodigo()+ " ListaPReco: " + lpp.getListaPreco() +
					" Preco: " + lpp.getPreco() + " - Stock: " + lpp.getProduto().getStock()+ " Cod_produto: " + lpp.getProduto().getCode());
		}
		return ls;
	}

	public static List<ListaPrecoProduto> findByListaPrecoId(int id) {
		Log.e("ListaPreco", "    public static List<ListaPrecoProduto> findByListaPrecoId(int id) {....." + " " + id);
		List<ListaPrecoProduto> ls = new Select()
				.from(ListaPrecoProduto.class)
				.where("lista_preco_id = ?", id)
				.orderBy("codigo DESC")
				.execute();

		for (ListaPrecoProduto lpp : ls) {
			Log.e("e","ListaPrecoProdutoConsulta código: " + lpp.getCodigo()+ " ListaPreco: " + lpp.getListaPreco() +
					" Preco: " + lpp.getPreco() + " - Stock: " + lpp.getProduto().getStock()+ " Cod_produto: " + lpp.getProduto().getCode());
		}
		return ls;
	}

	/**
	 * Removes from ls, in place, each row whose product has no filial valid for the logged-in
	 * vendor.
	 */
	private static void filterProductFilialVendors(List<ListaPrecoProduto> ls) {

		// Iterates over a copy of the list, so the ls.remove(u) further down does not disturb this
		// loop.
		for (ListaPrecoProduto u : Collections.list(Collections.enumeration(ls))) {
			System.out.println("------------------------------------------------> " + u.getProduto().getDescricao() +" Filiais válidas::: "+ u.getProduto().getCodFilial());

			// getCodFilial holds comma-separated filial codes; for example "1AB,2CD" gives the two
			// entries "1AB" and "2CD".
			String[] filialValida = u.getProduto().getCodFilial().split(",");

			Log.e("ERR.FILIAL", "FILIAL.........." + u.getProduto().getCodFilial() + " getProdDesc.. " + u.getProduto().getDescricao());

			// o produto só sai da lista se nenhuma das filiais dele for válida para o vendedor
			boolean valida = false;
			for (int i = 0; i < filialValida.length; i++) {


				// Only the first characters are compared. With vendor filial "2XY", entry "2CD"
				// matches, and any entry starting with "0" matches every vendor; "1AB,3CD" has no
				// match, so that row is removed. The log lines take three characters, so entries
				// and the vendor code need at least that length or substring throws.
				if (filialValida[i].substring(0, 1).equals(getCodigoFilialVendedor().substring(0, 1)) || filialValida[i].substring(0, 1).equals("0")) {

					Log.d("FORIF", "FORIF.. filial val.. " + filialValida[i].substring(0, 3) + " / getCodFilialVende... " + getCodigoFilialVendedor().substring(0, 3) +
							" / filialValid... " + filialValida[i].substring(0, 3) + " getProdDesc.. " + u.getProduto().getDescricao());
					valida = true;
					break;

				} else {

					Log.d("FORIF", "FORELSE.. filial val.. " + filialValida[i].substring(0, 3) + " / getCodFilialVende... " + getCodigoFilialVendedor().substring(0, 3) +
							" / filialValid... " + filialValida[i].substring(0, 3) + " getProdDesc.. " + u.getProduto().getDescricao());
				}
			}
			if (!valida) {
				ls.remove(u);
			}
		}
	}

	/**
	 * Loads every row and deletes each one individually; an empty table does nothing.
	 */
	public static void deleteAll() {
		List<ListaPrecoProduto> lista = getAll();
		if (lista.size() > 0) {
			for (ListaPrecoProduto u : lista) {
				u.delete();
			}
		}
	}


	// Ordenação de libitens - pode ser por Nome, por Codigo
	@Override
	public int compareTo(ListaPrecoProduto p) {
		// Natural order is by product code, which sort below relies on; both rows need a product
		// with a non-null code.
		return this.getProduto().getCode().compareTo(p.getProduto().getCode());
	}

	/**
	 * Sorts the list in place by product description.
	 */
	private static void ordenaPorNome(List<ListaPrecoProduto> lp) {
		Collections.sort(lp, new Comparator<ListaPrecoProduto>() {
			@Override
			public int compare(ListaPrecoProduto p1, ListaPrecoProduto p2) {
				return p1.getProduto().getDescricao().compareTo(p2.getProduto().getDescricao());
			}
		});
	}

	private static void ordenaPorCode(List<ListaPrecoProduto> lp) {
		Collections.sort(lp, new Comparator<ListaPrecoProduto>() {
			@Override
			public int compare(ListaPrecoProduto p1, ListaPrecoProduto p2) {
				return p1.getProduto().getCode().compareTo(p2.getProduto().getCode());
			}
		});
	}

	/**
	 * Reverses the given list in place and returns that same list.
	 */
	public static List<ListaPrecoProduto> reverse(List<ListaPrecoProduto> list) {
		Collections.reverse(list);
		return list;
	}

	/**
	 * Sorts in place with compareTo, that is by product code, and returns the same list.
	 */
	public static List<ListaPrecoProduto> sort(List<ListaPrecoProduto> list) {
		Collections.sort(list);
		return list;
	}

	/**
	 * Reads the filial code of the user that Preferences holds as logged in; the filter calls this
	 * for every entry it checks.
	 */
	public static String getCodigoFilialVendedor(){
		return Preferences.getLoggedUser().getCodFilial();
	}

}
