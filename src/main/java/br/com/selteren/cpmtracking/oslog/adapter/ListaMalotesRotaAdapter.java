/*
 * Adapts a list of MaloteRota objects to rows showing each malote number and its lacre number. The
 * constructor stores the caller's list by reference. Row views are recycled, and a ViewHolder kept
 * as the view's tag saves the two view lookups on reuse.
 */
package br.com.selteren.cpmtracking.oslog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.selteren.cpmtracking.oslog.R;
import br.com.selteren.cpmtracking.oslog.bean.MaloteRota;

import java.util.List;

public class ListaMalotesRotaAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<MaloteRota> malotes;
        private ViewHolder holder;

        public ListaMalotesRotaAdapter (Context contexto, List<MaloteRota> objetos)
        {
            inflater = (LayoutInflater) contexto
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.malotes = objetos;
        }

        @Override
        public int getCount() {
            return malotes.size();
        }

        @Override
        public Object getItem(int position) {
            return malotes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the item's _id, not its position.
            return malotes.get(position).get_id();
        }

        static class ViewHolder {
            private TextView textNumMalote;
            private TextView textNumLacre;
        }


        @Override
        public View getView(int posicao, View view, ViewGroup pai) {
            if(view == null)
            {
                // Reuses the row layout of ListaMalotesAdapter but binds only the two number
                // fields. The layout's occurrence view is not touched here, so it shows whatever
                // the layout itself sets.
                view = inflater.inflate(R.layout.lista_malotes_adapter, null);

                holder = new ViewHolder();

                holder.textNumMalote = (TextView) view.findViewById(R.id.textNumMalote);
                holder.textNumLacre = (TextView) view.findViewById(R.id.textNumLacre);

                view.setTag(holder);
            }
            else
            {
                // A recycled row already carries the ViewHolder that the branch above attached as
                // its tag.
                holder = (ViewHolder) view.getTag();
            }

            holder.textNumMalote.setText(malotes.get(posicao).getNumMalote());
            holder.textNumLacre.setText(malotes.get(posicao).getNumLacre());

            return view;
        }
    }
