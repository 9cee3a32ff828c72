/*
 * Lists Ocorrencia records as two-line rows, turning their numeric category and subcategory ids
 * into fixed Portuguese labels for display. getView recycles rows through a ViewHolder. For the
 * item at the given position, it passes both ids to getCategoria and getSubCategoria, and both
 * lookups are public methods.
 */
package br.com.selteren.cpmtracking.oslog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.selteren.cpmtracking.oslog.R;
import br.com.selteren.cpmtracking.oslog.bean.Ocorrencia;

import java.util.List;

public class ListaOcorrenciaAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Ocorrencia> ocorrencias;
    private ViewHolder holder;

    public ListaOcorrenciaAdapter (Context contexto, List<Ocorrencia> objetos)
    {
        inflater = (LayoutInflater) contexto
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ocorrencias = objetos;
    }

    @Override
    public int getCount() {
        return ocorrencias.size();
    }

    @Override
    public Object getItem(int position) {
        return ocorrencias.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the record's _id.
        return ocorrencias.get(position).get_id();
    }

    static class ViewHolder {
        private TextView textCategoria;
        private TextView textSubCategoria;
    }


    @Override
    public View getView(int posicao, View view, ViewGroup pai) {
        if(view == null)
        {
            view = inflater.inflate(R.layout.lista_ocorrencia_adapter, null);

            holder = new ViewHolder();

            holder.textCategoria = (TextView) view.findViewById(R.id.textCategoria);
            holder.textSubCategoria = (TextView) view.findViewById(R.id.textSubCategoria);

            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        holder.textCategoria.setText(getCategoria(ocorrencias.get(posicao).getIdCategoria(), ocorrencias.get(posicao).getIdSubCategoria()));
        holder.textSubCategoria.setText(getSubCategoria(ocorrencias.get(posicao).getIdCategoria(), ocorrencias.get(posicao).getIdSubCategoria()));

        return view;
    }

    /**
     * Maps category ids 1, 2 and 3 to their labels. Any other id matches no case and returns an
     * empty string. The subcategory argument does not affect the result.
     */
    public String getCategoria(int idCategoria, int idSubCategoria) {

        String categoria = "";

        switch (idCategoria) {
            case 1:
                categoria = "Malotes";
                break;
            case 2:
                categoria = "Agência/Ponto de Atendimento";
                break;
            case 3:
                categoria = "Roubo";
                break;
        }

        return categoria;
    }

    /**
     * Subcategory ids only have meaning inside their category: the outer switch picks the category
     * and the inner one picks the label, so the same subcategory id gives different text per
     * category. For example, (1, 1) yields "Danificado", (3, 1) yields "Roubo" and (2, 101) yields
     * "Inoperância/Inexecução no roteiro". An unknown pair, such as (3, 2) or (4, 1), leaves the
     * empty string.
     */
    public String getSubCategoria(int idCategoria, int idSubCategoria) {

        String subCategoria = "";

        switch (idCategoria) {
            case 1:
                switch (idSubCategoria) {
                    case 1:
                        subCategoria = "Danificado";
                        break;
                    case 2:
                        subCategoria = "Extravio";
                        break;
                    case 3:
                        subCategoria = "Lacre";
                        break;
                    case 4:
                        subCategoria = "Visor fora do padrão";
                        break;
                }
                // Without this break, category 1 would run on into the category-2 lookup and its
                // label could be overwritten. For example, (1, 2) would end as "Coleta/Entrega não
                // realizada" instead of "Extravio".
                break;
            case 2:
                switch (idSubCategoria) {
                    case 1:
                        subCategoria = "Atraso no roteiro";
                        break;
                    case 2:
                        subCategoria = "Coleta/Entrega não realizada";
                        break;
                    case 3:
                        subCategoria = "Entrega não realizada";
                        break;
                    case 4:
                        subCategoria = "Coleta não realizada";
                        break;
                    case 101:
                        subCategoria = "Inoperância/Inexecução no roteiro";
                        break;
                    case 102:
                        subCategoria = "Agência fechada";
                        break;
                }
                break;
            case 3:
                switch (idSubCategoria) {
                    case 1:
                        subCategoria = "Roubo";
                        break;
                }
                break;

        }

        return subCategoria;
    }
}
