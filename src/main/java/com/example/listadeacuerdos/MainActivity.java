/*
 * Lets the user search agreements either by a 12-character CUIE or by court plus a day, month and
 * year. The chosen search is encoded in intent extras and ListadoAcuerdos is launched with them.
 * The spinner's selection listener keeps oficina and idOficina in step with the picked position.
 * The court button reads those values, derives tab from idOficina and sends bandera "juzgado" with
 * office, date and tab, while the CUIE button sends bandera "cuie" with the code. Both buttons
 * check input lengths first and show a toast instead of launching when a check fails.
 */
package com.example.listadeacuerdos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

public class MainActivity extends Activity {
	private Spinner cmbJuzgados;
	private String [] juzgados;
	/**
	 * Set only by getIdOficina from the spinner position. It stays empty until the first selection
	 * event.
	 */
	private String idOficina ="";
	private Intent intent;
	private String cuie="";
	private String dia ="";
	private String mes ="";
	private String anno ="";
	private String oficina="";	
	private String bandera="0";
	private String fecha ="";
	/**
	 * Every code that getIdOficina produces matches one branch of the court button's chain, so a
	 * value is always assigned once a court is selected.
	 */
	private String tab ="";
	private Bundle b;
	
	@Override
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Must run before the listener is attached below, since it assigns cmbJuzgados.
		createCmbJuzgados();
		// Reused by the CUIE button. putExtras merges into existing extras, so a repeated search
		// overwrites keys with the same name.
		intent = new Intent(this, ListadoAcuerdos.class);
		
		Button btnCuie  = (Button) findViewById(R.id.btnCuie);//INVOCA AL BOTON CON UN ID
	     
	      // se implementa el metodo onClick para escuchar el evento click
	      btnCuie.setOnClickListener(new View.OnClickListener() {//SE INVOCA AL LISTENER  DE EVENTOS
	    	  EditText txtCuie;
	    	  
	        public void onClick(View v) {
	      	  txtCuie = (EditText) findViewById(R.id.txtCuie); //INVOCA AL CUADRO DE TEXTO
			  String cuie= txtCuie.getText().toString();
				// Only the length is checked, not the characters. For example, a 3-character entry
				// gets the first toast and a 13-character entry gets the second.
				if(cuie.length()<12){
					Toast.makeText(getBaseContext(), "Ingrese los 12 caracteres del CUIE ", Toast.LENGTH_LONG).show();
					}else if(cuie.length()>12){
						Toast.makeText(getBaseContext(), "El CUIE no puede tener mas de 12 caracteres ", Toast.LENGTH_LONG).show();
						}else{
							b = new Bundle();
							b.putString("bandera","cuie");
							b.putString("cuie",cuie);
							intent.putExtras(b);
							startActivity(intent);
						}
	        	}
	      	});
	    
	      Button btnJuzgado  = (Button) findViewById(R.id.btnJuzgado);//INVOCA AL BOTON CON UN ID
	      btnJuzgado.setOnClickListener(new View.OnClickListener() {//SE INVOCA AL LISTENER  DE EVENTOS
	    	  EditText txtDia;
	    	  EditText txtMes;
	    	  EditText txtAnnio;
	        
	    	  public void onClick(View v) {
	      	  txtDia = (EditText) findViewById(R.id.txtDia); //INVOCA AL CUADRO DE TEXTO
			  String dd= txtDia.getText().toString();
			  txtMes = (EditText) findViewById(R.id.txtMes); //INVOCA AL CUADRO DE TEXTO
			  String mm= txtMes.getText().toString();
			  txtAnnio = (EditText) findViewById(R.id.txtAnnio); //INVOCA AL CUADRO DE TEXTO
			  String aa= txtAnnio.getText().toString();
			  
			  Time today = new Time(Time.getCurrentTimezone());
			  today.setToNow();
			  
			  // Checks run in order: empty fields, then day or month shorter than two characters,
			  // then year shorter than four. Longer values pass, so a day of "5" is rejected while
			  // "123" is accepted.
			  if(dd.length()==0 || mm.length()==0 || aa.length()==0){
					Toast.makeText(getBaseContext(), "Ingrese dia, mes y a\u00f1o", Toast.LENGTH_LONG).show();
					}else if(dd.length()<2 || mm.length()<2){
						Toast.makeText(getBaseContext(), "Ingrese dia y  mes con dos cifras", Toast.LENGTH_LONG).show();						
					}else if(aa.length()<4){
							Toast.makeText(getBaseContext(), "El a\u00f1o debe contener 4 cifras", Toast.LENGTH_LONG).show();
							}else{ 
								dia=dd;
								mes=mm;
								anno=aa;
								
								
								// Groups the office codes into the three values sent as tab1.
								if(idOficina.equals("111") || idOficina.equals("112") || idOficina.equals("113") 
										|| idOficina.equals("114") || idOficina.equals("115") ){
									tab="colima";
									}else if(idOficina.equals("116") || idOficina.equals("117")){
										tab="villa";
										}else if(idOficina.equals("119") || idOficina.equals("120")){
											tab="tecoman";
									}
								
								int day = today.monthDay;
								int month = today.month;
								int year  = today.year;
								
								// Built in year-month-day order with hyphens, using the text
								// exactly as typed.
								fecha=  anno+"-"+mes+"-"+dia;
															
								// A fresh intent keeps extras from an earlier CUIE search from
								// riding along with this one.
								intent = new Intent(MainActivity.this, ListadoAcuerdos.class);
								b = new Bundle();
								b.putString("bandera","juzgado");
								b.putString("juzgado",oficina);
								b.putString("idOficina",idOficina);
								b.putString("fecha",fecha);
								b.putString("tab",tab);
								intent.putExtras(b);
								startActivity(intent);
							}
	        	}
	      	});
		
		
		//EVENTOS COMBO
		cmbJuzgados.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				    
				    // juzgados and getIdOficina are both indexed by pos, so their orders must stay
				    // aligned.
				    oficina = juzgados[pos];
				    getIdOficina(pos);
				    Toast.makeText(getBaseContext(),oficina,Toast.LENGTH_LONG).show();
					 
				}

				// Only shows a toast and leaves oficina and idOficina at their previous values.
				public void onNothingSelected(AdapterView<?> parent) {
					Toast.makeText(getBaseContext(), "Debe seleccionar un Juzgado ", Toast.LENGTH_LONG).show();
				}
			});			
	}//ON CREATE
		
	
	private void createCmbJuzgados (){
	    	
	    	// The order of this array defines the positions that getIdOficina maps to codes.
	    	juzgados = new String[]{"Primero Mercantil, Colima", "Segundo Mercantil, Colima", 
	    			"Primero Mixto Civil y Familiar, Colima", "Segundo Familiar, Colima", "Primero Familiar, Colima", "Tercero  Mercantil, Villa de \u00c1lvarez,",
	    			"Segundo Mixto Civil y Familiar, Villa de \u00c1lvarez", "Primero Mixto Civil, Mercantil y Familiar de Tecoman","Segundo Mixto Civil, Mercantil y Familiar, Tecoman"};
	    	
	    	ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,juzgados);
	        cmbJuzgados = (Spinner) findViewById(R.id.cmbJuzgados);
	        adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        cmbJuzgados.setAdapter(adaptador);
	    }
	
		/**
		 * The codes are not contiguous: position 7 maps to 119. A position outside 0 to 8 leaves
		 * idOficina unchanged.
		 */
		private void getIdOficina(int pos){
			switch (pos){
				case 0: idOficina="111";
						break;
				case 1: idOficina="112";
						break;
				case 2: idOficina="113";
						break;
				case 3: idOficina="114";
						break;
				case 4: idOficina="115";
						break;
				case 5: idOficina="116";
						break;
				case 6: idOficina="117";
						break;
				case 7: idOficina="119";
						break;
				case 8: idOficina="120";
						break;
				}
		}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
