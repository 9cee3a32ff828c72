/*
 * Feeds a ListView with Rota objects, one system simple_list_item_1 row per route showing its
 * name.
 */
package br.com.selteren.cpmtracking.oslog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.selteren.cpmtracking.oslog.bean.Rota;

import java.util.List;

/**
 * Adapter listing Rota rows by name.
 */
public class ListaRotaAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Rota> rotas;

    public ListaRotaAdapter(Context contexto, List<Rota> objetos)
    {
        inflater = (LayoutInflater) contexto
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the caller's list object, so later changes to it show after notifyDataSetChanged.
        this.rotas = objetos;
    }

    public int getCount() {
        return rotas.size();
    }

    public Object getItem(int position) {
        return rotas.get(position);
    }

    public long getItemId(int position) {
        // The route id doubles as the row id, so item listeners receive getIdRota as their id
        // argument.
        return rotas.get(position).getIdRota();
    }

    @Override
    public View getView(int posicao, View view, ViewGroup pai) {
        // Reuses a recycled row when the ListView offers one and inflates only when none is
        // available.
        if(view == null)
        {
            // With a null parent the layout's root params are not applied; the ListView gives the
            // row its own.
            view = inflater.inflate(android.R.layout.simple_list_item_1, null);
        }

        ((TextView) view.findViewById(android.R.id.text1)).setText(rotas.get(posicao).getNomeRota());

        return view;
    }
}
