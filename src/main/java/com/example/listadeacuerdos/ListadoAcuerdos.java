/*
 * Posts search parameters to a web endpoint and shows the returned JSON array as a list. The
 * parameters come from the extras of the intent that launched this activity. onCreate reads the
 * "bandera" extra and starts JsonReadTask, whose doInBackground posts form fields chosen by that
 * flag and stores the raw body in jsonResult. onPostExecute then calls ListDrawer on the UI
 * thread, which parses that string into the datos array shared with AdaptadorAcuerdos. The adapter
 * must be built only after datos is filled, because its constructor hands the array to
 * ArrayAdapter.
 */
package com.example.listadeacuerdos;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListadoAcuerdos extends Activity {
	
	/**
	 * The system property acuerdos.url replaces the default endpoint when it is set.
	 */
	private String url=System.getProperty("acuerdos.url", "http://stj.col.gob.mx/index.php/Lista_Acuerdos/index");
	/**
	 * Written on the background thread and read by ListDrawer afterwards. If the request fails it
	 * keeps its earlier value (empty on the first request), and parsing an empty string as a
	 * JSONArray throws JSONException, so the error branch is shown.
	 */
	private String jsonResult ="";
	private AdaptadorAcuerdos adaptador;
    private ListView lstAcuerdos;
    private int tam=0;
    /**
     * "cuie" makes the task post only the code. Any other value posts office, date and tab
     * instead.
     */
    private String bandera="";
    private TextView txtDatos;
    /**
     * Read again inside doInBackground to get the field values for the selected search mode.
     */
    private Bundle b;
    private String [][]jsonDatos; 
    /**
     * One entry per JSON object, in the same order as the list positions the adapter is asked for.
     */
    private DatosAcuerdos[] datos;   
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listado_acuerdos);
		txtDatos = (TextView) findViewById(R.id.lblDatos);
		b=getIntent().getExtras();
		// The activity must be started with extras containing "bandera", as MainActivity does.
		// Otherwise b is null here.
		bandera=b.getString("bandera");
		getAcuerdos();
	}
	
	
	 public void getAcuerdos(){   
	    	accessWebService();   
	  }
	
 

	
	/**
	 * execute returns at once. The list is drawn later, when onPostExecute runs.
	 */
	public void accessWebService() {
    	JsonReadTask task = new JsonReadTask();
    	task.execute(new String[] { url });
    }
	
    /**
     * Example: a response with three objects gives tam 3, three list rows and the label "3
     * Acuerdos encontrados".
     */
    public void ListDrawer() {
    	String res="";
    try {
        JSONArray jsonResponse = new JSONArray(jsonResult);
        //CREA UN ARRAY CON EL TAMAÑO DE LA RESPUESTA
        tam=jsonResponse.length(); 
        
        datos = new DatosAcuerdos[tam];
        for (int i = 0; i < jsonResponse.length(); i++) {
        	
            JSONObject jsonMainNode = jsonResponse.optJSONObject(i);
			// A missing key makes getString throw JSONException, which abandons the whole loop and
			// shows the connection error instead of a partial list.
			String cuie = jsonMainNode.getString("Cuie");            
            String fecha = jsonMainNode.getString("Fecha"); 
	        String sentido  = jsonMainNode.getString("Sentido");
			String juicio = jsonMainNode.getString("Juicio"); 
			String juzgado = jsonMainNode.getString("Juzgado"); 
						
			// Only the first object is checked for the server's no-results placeholder. When it
			// matches, the label reads 0 even though the placeholder row is still added to datos
			// and shown.
			if(i==0){
				if(cuie.equals(" No se encontraron  ")){
					res="0 Acuerdos encontrados";					
					}
				}			
		
	        datos[i] = new DatosAcuerdos(cuie, fecha, sentido, juicio,juzgado);
	       
        	}
        	  
        // Created after the loop so that ArrayAdapter receives the filled array and takes its row
        // count from tam.
        adaptador = new AdaptadorAcuerdos(this);
        
	    lstAcuerdos = (ListView) findViewById(R.id.lstAcuerdos);
	    lstAcuerdos.setAdapter(adaptador);
	    if(res.equals("0 Acuerdos encontrados")){
	    	txtDatos.setText(res);
	    }else{
	    	txtDatos.setText(tam +" Acuerdos encontrados");
	    	}	   
       }catch(JSONException e){
    	   		   		   		   
    	   // Any JSONException, including one caused by an empty body after a failed request, is
    	   // reported as a network problem.
    	   Toast.makeText(getApplicationContext(), "Error en la conexion a la red ",
                    Toast.LENGTH_SHORT).show();
    	   
    	   txtDatos.setText("Verifique se conexion a internet e intentelo nuevamente");
       		}
    }

    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
	
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	
	
	/**
	 * Backs the ListView with datos. getView inflates a new row for every position, ignoring
	 * convertView, and copies the five fields into their labels.
	 */
	class AdaptadorAcuerdos extends ArrayAdapter {
        Activity context;	
        
        AdaptadorAcuerdos(Activity context) {
          super(context, R.layout.item_listado,datos);
          this.context = context;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
          LayoutInflater inflater = context.getLayoutInflater();
          View item = inflater.inflate(R.layout.item_listado, null);
         
          TextView lblTitulo =(TextView)item.findViewById(R.id.lblCuie);
          lblTitulo.setText(datos[position].getCuie());
          
          TextView lblfecha = (TextView)item.findViewById(R.id.lblFecha);
          lblfecha.setText(datos[position].getfecha()); 
          
          TextView lblSentido = (TextView)item.findViewById(R.id.lblSentido);
          lblSentido.setText(datos[position].getSentido());
          
          TextView lblJuicio = (TextView)item.findViewById(R.id.lblJuicio);
          lblJuicio.setText(datos[position].getJuicio());
         
          TextView lblJuzgado = (TextView)item.findViewById(R.id.lblJuzgado);
          lblJuzgado.setText(datos[position].getJuzgado());
          
         
          
          return(item);
        }
      }
	
	
	
	 /**
	  * doInBackground runs off the UI thread and onPostExecute runs on it afterwards. That is why
	  * ListDrawer is called there and not right after execute.
	  */
	 private class JsonReadTask extends AsyncTask<String, Void, String> {
			//   INVOCA AL WEBSERVICE EN SEGUNDO PLANO
		    @Override
		    protected String doInBackground(String... params) {
		        HttpClient httpclient = new DefaultHttpClient();
		        HttpPost httppost = new HttpPost(params[0]);
		        
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
					// With bandera "cuie" three fields are sent, with both juzgado1 and fecha1 set
					// to "0". Otherwise four fields are sent, with cuie1 set to "0" and tab1
					// added.
					if(bandera.equals("cuie")){
						nameValuePairs.add(new BasicNameValuePair("cuie1",b.getString("cuie")));
						nameValuePairs.add(new BasicNameValuePair("juzgado1", "0"));
						nameValuePairs.add(new BasicNameValuePair("fecha1", "0"));
						}
					else{
						nameValuePairs.add(new BasicNameValuePair("cuie1","0"));
						nameValuePairs.add(new BasicNameValuePair("juzgado1",b.getString("idOficina")));
						nameValuePairs.add(new BasicNameValuePair("fecha1",b.getString("fecha")));
						nameValuePairs.add(new BasicNameValuePair("tab1",b.getString("tab")));
						}
					
					// UrlEncodedFormEntity sends the pairs as an application/x-www-form-urlencoded
					// body.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				// The whole body is read before the task finishes, so onPostExecute sees the
				// complete string in the shared field.
				jsonResult = inputStreamToString(response.getEntity().getContent()).toString();
				
				}catch (ClientProtocolException e) {
		            // Failures are only logged, and ListDrawer still runs afterwards with whatever
		            // jsonResult already holds.
		            e.printStackTrace();
		        } catch (IOException e){
		            e.printStackTrace();
		        } finally {
		            // Runs on success and on failure, so the client's connections are released
		            // either way.
		            httpclient.getConnectionManager().shutdown();
		        }
		        // onPostExecute ignores this value and reads jsonResult directly.
		        return null;
		    }
		 
		    /**
		     * Joins lines with their line breaks removed, which does not change the meaning of
		     * JSON text.
		     */
		    private StringBuilder inputStreamToString(InputStream is) {
		        String rLine = "";
		        StringBuilder answer = new StringBuilder();
		        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		 
		        try {
		            while ((rLine = rd.readLine()) != null) {
		                answer.append(rLine);
		        			}
		            rd.close();
		        }catch (final IOException e) {
		            // This code runs on the background thread, so the toast is posted to the UI
		            // thread. Whatever was read before the error is still returned.
		            runOnUiThread(new Runnable() {
		                public void run() {
		                    Toast.makeText(getApplicationContext(), "Error..." + e.toString(), Toast.LENGTH_LONG).show();
		                }
		            });
		        }
		        return answer;
		    }
		 
		    @Override
		    protected void onPostExecute(String result) {
		        // Runs on the UI thread, which is required because ListDrawer touches views.
		        ListDrawer();
		    }
		}
}
