/*
 * Shows products as order-screen items, each with picture, description, price and a stock or
 * discount line, and searches them through a Filter. getView matches each product to an order item
 * by code. The price comes from the promotional price, a price-list entry or the base price, then
 * customer and general discount percentages reduce it. A matching order item replaces the price
 * text and total and tints the item. lista holds what is displayed, while listaToFilter holds the
 * full list the filter searches; publishResults swaps lista and notifies the view.
 */
package com.alsatix.salestool.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsatix.salestool.R;
import com.alsatix.salestool.activity.ImageViewActivity;
import com.alsatix.salestool.entity.ListaPrecoProduto;
import com.alsatix.salestool.entity.PedidoItem;
import com.alsatix.salestool.entity.PedidoItemVariante;
import com.alsatix.salestool.entity.PedidoTipo;
import com.alsatix.salestool.entity.Produto;
import com.alsatix.salestool.entity.ProdutoEstoque;
import com.alsatix.salestool.service.SyncService;
import com.alsatix.salestool.util.NumberUtil;
import com.alsatix.salestool.util.Preferences;
import com.alsatix.salestool.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * getCount, getItem and getView read lista rather than the ArrayAdapter's own storage, so
 * replacing lista changes what is shown.
 */
public class ProdutosFlipViewAdapter extends ArrayAdapter<Produto> implements Filterable {

    private Context ctx;
    private Activity parent;
    /**
     * The displayed list. The filter replaces it with its results, and it may be null, which
     * getCount treats as empty.
     */
    private List<Produto> lista;
    /**
     * The full source list the filter searches. It is reset together with lista in the constructor
     * and in setLista, so a new search always starts from every product.
     */
    private List<Produto> listaToFilter;
    private List<PedidoItem> listaItens;
    private Preferences prefs;
    /**
     * Default stock code, read from preferences once at construction and used for the stock
     * lookups.
     */
    private String estoque;
    private String tipoPedido;
    private SyncService syncService;
    private DisplayImageOptions imgOptions;
    private List<ListaPrecoProduto> priceListProducts;
    /**
     * When true, a positive promotional price takes precedence over every other price source; null
     * counts as false.
     */
    private Boolean promotional;
    /**
     * When its getEsconderValor is true, getView blanks the prices and the total and hides the
     * promotion marker.
     */
    private PedidoTipo tipoPedidoCustomizado;

    /**
     * Percentages, so 10 means ten percent off.
     */
    private Double customerDiscount;
    private Double generalDiscount;

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(ProdutosFlipViewAdapter adapter, View view, int position);
    }

    public ProdutosFlipViewAdapter(List<Produto> produtos, List<PedidoItem> itens, Context ctx, Activity parent, String tipoPedido, List<ListaPrecoProduto> priceListProd, PedidoTipo pedidoTipo) {
        // The layout id given to super goes unused, since getView always inflates its own item
        // layout.
        super(ctx, android.R.layout.simple_list_item_1, produtos);
        this.lista = produtos;
        this.listaToFilter = produtos;
        this.listaItens = itens;
        this.ctx = ctx;
        this.parent    = parent;
        this.prefs        = new Preferences(ctx);
        this.estoque      = prefs.getDefaultEstoque();
        this.tipoPedido   = tipoPedido;
        this.syncService  = new SyncService(ctx);

        this.imgOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_img)
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        this.priceListProducts = priceListProd;
        this.tipoPedidoCustomizado = pedidoTipo;

        // Starting at zero gives the discount checks in getView a value to unbox until a caller
        // sets a real percentage.
        setCustomerDiscount(0.0);
        setGeneralDiscount(0.0);
    }

    /**
     * Caches the child views of an inflated item so recycled views skip the findViewById calls.
     */
    static class ProdutoViewHolder {
        ImageButton btZoom;
        ImageView ivPicture;
        TextView tvCodigo;
        TextView tvReferencia;
        TextView tvDescricao;
        TextView tvEstoque;
        TextView tvPreco;
        TextView tvTotal;
        ProgressBar progressBar;
        View vwPromocao;
    }

    @Override
    public int getCount() {
        return lista != null ? lista.size() : 0;
    }

    @Override
    public Produto getItem(int position) {
        return lista != null ? lista.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the product's hashCode, so two products with equal hashes share an id.
        return lista != null ? lista.get(position).hashCode() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProdutoViewHolder holder;
        final int pos = position;

        // A null convertView means there is nothing to recycle, so a fresh item is inflated and
        // its holder is stored as the tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ProdutoViewHolder();

            convertView = vi.inflate(R.layout.grid_item_produto, null);

            holder.btZoom       = (ImageButton) convertView.findViewById(R.id.gridItemProdutoBtZoom);
            holder.ivPicture    = (ImageView) convertView.findViewById(R.id.gridItemProdutoPicture);
            holder.tvDescricao  = (TextView) convertView.findViewById(R.id.gridItemProdutoTvDescricao);
            holder.vwPromocao   = convertView.findViewById(R.id.gridItemProdutoVwPromocao);
            holder.tvReferencia = (TextView) convertView.findViewById(R.id.gridItemProdutoTvReferencia);
            holder.tvCodigo     = (TextView) convertView.findViewById(R.id.gridItemProdutoTvCodigo);
            holder.tvEstoque    = (TextView) convertView.findViewById(R.id.gridItemProdutoTvEstoque);
            holder.tvPreco      = (TextView) convertView.findViewById(R.id.gridItemProdutoTvPreco);
            holder.tvTotal      = (TextView) convertView.findViewById(R.id.gridItemProdutoTvTotal);
            holder.progressBar  = (ProgressBar) convertView.findViewById(R.id.gridItemProdutoProgressBar);

            convertView.setTag(holder);
        } else {
            holder = (ProdutoViewHolder) convertView.getTag();
        }

        final Produto p = lista.get(position);
        PedidoItem pi = null;

        // Linear scan for the order item with the same product code, where the first match wins.
        // Null codes never match, so such products render as not ordered.
        for (PedidoItem obj : listaItens) {
            if (obj.getCodigo() != null && p.getCodigo() != null && obj.getCodigo().equals(p.getCodigo())) {
                pi = obj;
                break;
            }
        }

        // Recycled views keep the previous product's background tint, so it is reset before the
        // stock and order tints are applied.
        convertView.setBackgroundColor(Color.WHITE);

        holder.tvCodigo.setText("Código: " + p.getCodigo().toString());

        if (p.getReferencia() != null) {
            holder.tvReferencia.setText("Ref: " + p.getReferencia().toString());
        }

        // Outside integration mode, a product with no image name gets the placeholder directly. In
        // integration mode the image loader is always used.
        if (!prefs.isIntegration() && (p.getImagem() == null || p.getImagem() == null || p.getImagem().isEmpty())) {
            // A recycled page's pending load and zoom are dropped, so neither shows another
            // product's image.
            ImageLoader.getInstance().cancelDisplayTask(holder.ivPicture);
            holder.progressBar.setVisibility(View.GONE);
            holder.ivPicture.setVisibility(View.VISIBLE);
            holder.btZoom.setOnClickListener(null);
            holder.ivPicture.setImageResource(R.drawable.no_img);
        } else {
            // The picture stays hidden behind the progress bar until a loader callback shows it
            // again.
            holder.ivPicture.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);

            final String imageUrl = syncService.getImageUrl(p);

            // A final copy lets the anonymous listener reach the holder's views.
            final ProdutoViewHolder holderCopy = holder;
            ImageLoader.getInstance().displayImage(imageUrl, holder.ivPicture, imgOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {}
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holderCopy.progressBar.setVisibility(View.GONE);
                    holderCopy.ivPicture.setImageResource(R.drawable.no_img);
                    holderCopy.ivPicture.setVisibility(View.VISIBLE);
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holderCopy.progressBar.setVisibility(View.GONE);
                    holderCopy.ivPicture.setVisibility(View.VISIBLE);
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    holderCopy.progressBar.setVisibility(View.GONE);
                    holderCopy.ivPicture.setVisibility(View.VISIBLE);
                }
            });

            holder.btZoom.setFocusable(false);
            holder.btZoom.setFocusableInTouchMode(false);
            holder.btZoom.setClickable(false);
            // Zoom opens the full-screen viewer only when the product actually names an image.
            holder.btZoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (p.getImagem() != null && !p.getImagem().isEmpty()) {
                        showImageViewActivity(imageUrl);
                    }
                }
            });
        }

        holder.tvDescricao.setText(p.getDescricao());

        // priceAux is the price displayed, and priceToCompare is the reference for the promotion
        // marker and the discount line. Both receive the same discounts.
        Double priceToCompare = 0.00;
        Double priceAux = 0.00;

        long daysChangePriceAlert = 0;

        if (promotional != null && promotional && p.getPrecoPromocional() != null && p.getPrecoPromocional() > 0) {
            priceAux = p.getPrecoPromocional();
            holder.tvPreco.setTextColor(Color.parseColor("#ff0000"));
            priceToCompare = p.getPrecoPromocional();

        } else if (prefs.getEnablePriceListFunctionality()) {

            // Without a matching price-list entry, the price stays 0.00.
            Boolean find = false;

            if (priceListProducts != null && priceListProducts.size() > 0) {
                for (ListaPrecoProduto listaPreco : priceListProducts) {
                    // Takes the first entry whose product code matches.
                    if (listaPreco.getProduto().getCodigo().equals(p.getCodigo())) {
                        priceAux = listaPreco.getPreco();
                        priceToCompare = listaPreco.getPreco();
                        find = true;


                        // Only a change date in the past counts. With no date or a future date,
                        // daysChangePriceAlert stays 0 and is treated as a recent change.
                        if (listaPreco.getDataAlteracaoPreco() != null && listaPreco.getDataAlteracaoPreco().before(new Date())) {

                            try {
                                Date date1 = listaPreco.getDataAlteracaoPreco();
                                Date date2 = new Date();
                                long diff = date2.getTime() - date1.getTime();
                                // Whole days, truncated: 47 hours gives 1 day.
                                daysChangePriceAlert = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                            } catch (Exception e) {}

                        }

                        break;
                    }
                }
            }

            if (!find) {
                priceAux = 0.00;
            }

            // Fewer than 30 days since the price changed gets the highlight color, and 30 or more
            // gets the plain color.
            if (daysChangePriceAlert < 30) {
                holder.tvPreco.setTextColor(Color.parseColor("#95d13c"));
            } else {
                holder.tvPreco.setTextColor(Color.parseColor("#000000"));
            }

        } else {
            priceAux = p.getPreco();
            holder.tvPreco.setTextColor(Color.parseColor("#000000"));
            priceToCompare = p.getPreco();
        }

        /**
         * If customer and/or product discount funcionality is enabled, re-calculate price if needed.
         */
        if (prefs.getEnableCustomerAutoDiscountFunctionality() && getCustomerDiscount() > 0) {
            // The two discounts compound: a price of 100 with a 10% customer discount becomes 90,
            // and a further 5% general discount makes it 85.5.
            priceAux -= (priceAux * (getCustomerDiscount() / 100));
            priceToCompare -= (priceToCompare * (getCustomerDiscount() / 100));
        }

        if (prefs.getEnableProductListDiscountFunctionality() && getGeneralDiscount() > 0) {
            priceAux -= (priceAux * (getGeneralDiscount() / 100));
            priceToCompare -= (priceToCompare * (getGeneralDiscount() / 100));
        }

        // The "0 x" prefix is the default for products not in the order, and an order item's
        // values replace it below. For example, 12 days since the change shows the price followed
        // by " (12 dias)".
        holder.tvPreco.setText("0 x " + NumberUtil.numberToCurrencyString(priceAux) + (daysChangePriceAlert < 30 ? " (" + String.valueOf(daysChangePriceAlert) + " dias)" : ""));

        // When tipoPedido is "v", stock is shown. A missing stock record or a quantity at or below
        // zero tints the item.
        if (tipoPedido.equals("v")) {
            holder.tvEstoque.setVisibility(View.VISIBLE);

            if (estoque != null) {
                ProdutoEstoque pe = ProdutoEstoque.find(p.getCodigo(), estoque);
                if (pe != null) {
                    if (pe.getQuantidade() <= 0) {
                        convertView.setBackgroundColor(Color.parseColor("#ffe1e1"));
                    }
                    holder.tvEstoque.setText("Estoque: " + pe.getQuantidadeString() + " " + p.getUnidade());
                } else {
                    convertView.setBackgroundColor(Color.parseColor("#ffe1e1"));
                    holder.tvEstoque.setText("Estoque: N/D");
                }
            } else {
                convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                holder.tvEstoque.setText("Estoque: nenhum estoque definido");
            }

        } else if (pi != null && pi.getDesconto() > 0) {
            // The item discount is rounded to two decimals: 12.345 gives Math.round(1234.5) =
            // 1235, which is 12.35.
            final Double discount = (Math.round(pi.getDesconto()*100))/(double)100;

            convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));

            holder.tvEstoque.setText(NumberUtil.numberToCurrencyString(priceToCompare)
                    + " c/ " + discount.toString() + "%"
                    + " = " + pi.getPrecoString());

            holder.tvEstoque.setVisibility(View.VISIBLE);

        } else {
            convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.tvEstoque.setVisibility(View.GONE);
        }

        // The marker needs a positive promotional price below the discounted comparison price, and
        // needs the order type not to hide values.
        if (p.getPrecoPromocional() != null
                && p.getPrecoPromocional() > 0
                && p.getPrecoPromocional() < priceToCompare
                && (this.tipoPedidoCustomizado == null || !this.tipoPedidoCustomizado.getEsconderValor())
        ) {
            holder.vwPromocao.setVisibility(View.VISIBLE);
        } else {
            holder.vwPromocao.setVisibility(View.GONE);
        }

        holder.tvTotal.setText("R$ 0,00");

        // Ordered items get the ordered tint when client order updates are off, or when either
        // returned quantity is present and non-negative. Running after the stock tint, it
        // overrides that tint.
        if ((pi != null && !prefs.getEnableOrderUpdateFromClientFunctionality()) ||
                (
                        pi != null && (
                                pi.getQuantidadeDevolvida() != null && pi.getQuantidadeDevolvida() >=0
                                        ||
                                        pi.getQuantidadeDevolvidaNota() != null && pi.getQuantidadeDevolvidaNota() >= 0
                        )
                )
        ) {
            convertView.setBackgroundColor(Color.parseColor("#d8fbc1"));
        }

        if (pi != null) {

            String qtdStr = "";
            String qtdUnitStr = "";

            if (prefs.getEnableOrderProductDivisionFunctionality()) {
                Double variantesQtdDouble = 0D;

                // With division enabled, the quantity is the sum of valorInicial times valorFinal
                // over the variants where both are non-null and non-negative. Variants (2, 3) and
                // (1, 1.5) give 7.5.
                for (PedidoItemVariante iv : pi.getVariantes()) {

                    if (iv.getValorInicial() != null && iv.getValorInicial() >= 0
                            && iv.getValorFinal() != null && iv.getValorFinal() >= 0) {
                        variantesQtdDouble = variantesQtdDouble + (iv.getValorInicial() * iv.getValorFinal());
                    }

                }

                // Three decimals in the default locale, so the decimal separator follows the
                // device settings.
                qtdStr = (String.format("%.3f", variantesQtdDouble));

            } else {
                qtdStr = (new Double(pi.getQuantidade())).toString();
            }

            // A unit quantity adds its unit code between the quantity and the price, as in "qty x
            // code x price".
            if (pi.getQuantidadeUnidade() != null && pi.getQuantidadeUnidade() > 0) {
                qtdUnitStr = pi.getQuantidadeUnidadeCodigo();
                qtdUnitStr = qtdUnitStr + " x ";
            }

            holder.tvPreco.setText(qtdStr + " x " + qtdUnitStr + NumberUtil.numberToCurrencyString(pi.getPreco()));
            holder.tvTotal.setText(NumberUtil.numberToCurrencyString(pi.getTotal()));
        }

        // This runs after every price assignment, so hiding the values wins over both the list
        // price and the order item.
        if (this.tipoPedidoCustomizado != null && this.tipoPedidoCustomizado.getEsconderValor()) {
            holder.tvPreco.setText("0 x 0,00");
            holder.tvTotal.setText("R$ 0,00");
        }

        // The code text is filled in above but never displayed.
        holder.tvCodigo.setVisibility(View.GONE);

        final View parentView = convertView;

        // The listener is attached only if one is set when the view is bound. Views bound earlier
        // get it on their next getView.
        if (onItemClickListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // pos is captured per binding, so a recycled view reports the position it
                        // was last bound to.
                        onItemClickListener.onItemClick(ProdutosFlipViewAdapter.this, parentView, pos);
                    }
                }
            });
        }

        return convertView;
    }

    public List<Produto> getLista() {
        return lista;
    }

    /**
     * Resets both the displayed and the searchable list and sets the promotional mode. It does not
     * notify, so the caller must refresh the view.
     */
    public void setLista(List<Produto> lista, Boolean promo) {
        this.lista = lista;
        this.listaToFilter = lista;
        this.promotional = promo;
    }

    public void setPedidoTipo(PedidoTipo tipo) { this.tipoPedidoCustomizado = tipo; }

    public List<PedidoItem> getListaItens() {
        return listaItens;
    }

    /**
     * getView reads this list on each binding, so order changes appear only after the adapter is
     * notified.
     */
    public void setListaItens(List<PedidoItem> listaItens) {
        this.listaItens = listaItens;
    }

    public Double getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(Double customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public Double getGeneralDiscount() {
        return generalDiscount;
    }

    public void setGeneralDiscount(Double generalDiscount) {
        this.generalDiscount = generalDiscount;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The extra key here must match the one ImageViewActivity reads for the image URL.
     */
    public void showImageViewActivity(String image) {
        Intent intent = new Intent(ctx, ImageViewActivity.class);
        intent.putExtra("com.alsatix.salestool.activity.ImageViewActivity.IMAGEM_SELECIONADA", image);
        ctx.startActivity(intent);
    }


    /**
     * True only when the index is in range and the part is non-empty. An out-of-range index or a
     * null part is caught and returns false.
     */
    private Boolean keyExists(String[] list, Integer key) {
        Boolean b;
        try {
            b = !list[key].isEmpty();
        } catch (Exception e) {
            b = false;
        }

        return b;
    }

    /**
     * Each call builds a new Filter, and results is reused only across that filter's own runs.
     * Filtering runs off the UI thread, and publishResults runs on it.
     */
    public Filter getFilter() {

        return new Filter() {
            FilterResults results;

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only lista is replaced, so listaToFilter keeps the full list for the next
                // search.
                lista = (List<Produto>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                if (results == null) {
                    results = new FilterResults();
                }

                ArrayList<Produto> filteredList = new ArrayList<Produto>();

                // Matching is case-insensitive because the query is lowercased here and each
                // product field is lowercased before it is compared.
                CharSequence sequence = constraint.toString().toLowerCase();

                // A query like "ab#cafe#azul" needs a reference starting with "ab" and a
                // description containing both "cafe" and "azul". An empty part skips its test, and
                // parts after the third are ignored. split drops trailing empty parts, so "ab#"
                // checks only the reference.
                if (sequence.toString().contains("#")) {
                    String[] strs = sequence.toString().split("#");
                    // The description parts are unaccented once, like the descriptions they meet.
                    for (int i = 1; i < strs.length; i++) strs[i] = StringUtil.unaccent(strs[i]);

                    for (Produto c : listaToFilter) {
                        if ((keyExists(strs, 0) && !c.getReferencia().toLowerCase().startsWith(strs[0]))
                                || (keyExists(strs, 1) && !StringUtil.unaccent(c.getDescricao()) .toLowerCase().contains(strs[1]))
                                || (keyExists(strs, 2) && !StringUtil.unaccent(c.getDescricao()) .toLowerCase().contains(strs[2]))

                        ) {
                            continue;
                        }
                        filteredList.add(c);
                    }

                } else {
                    // Without '#', a product matches on a reference prefix, a description
                    // substring or a barcode substring. The reference and barcode must be
                    // non-null. The query is lowercased, and unaccented like the descriptions where
                    // it meets them.
                    String semAcento = StringUtil.unaccent(sequence.toString());
                    for (Produto c : listaToFilter) {
                        if (!c.getReferencia().toLowerCase().startsWith(sequence.toString())
                                && !StringUtil.unaccent(c.getDescricao()) .toLowerCase().contains(semAcento)
                                && !c.getCodigoBarras().contains(sequence.toString())
                                ) {
                            continue;
                        }
                        filteredList.add(c);
                    }
                }



                results.count = filteredList.size();
                results.values = filteredList;

                return results;
            }
        };

    }

}
