/*
 * Holds one agreement record as five strings with no setters. ListadoAcuerdos builds one per JSON
 * object it receives, and its list adapter reads them back to fill each row's labels.
 */
package com.example.listadeacuerdos;

public class DatosAcuerdos {
	  private String cuie;
	  private String fecha;
	  private String sentido;
	  private String juicio;
	  private String juzgado;
	 
	  public DatosAcuerdos(String cu, String fe, String se, String jui, String juz) {
	    this.cuie  = cu;
	    this.fecha  = fe;
	    this.sentido= se;
	    this.juicio= jui;
	    this.juzgado = juz;
	    
	  }
	  public String getCuie() {
	    return cuie;
	  }
	  
	  public String getfecha() {
		    return fecha;
	  }
	  public String getSentido() {
		    return sentido;
	  }
	  public String getJuicio() {
		    return juicio;
	  }
	  
	  public String getJuzgado() {
		    return juzgado;
	  }
	}
