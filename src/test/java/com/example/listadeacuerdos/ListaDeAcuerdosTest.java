/*
 * Robolectric tests that open the app from its launcher intent, check the input toasts that block
 * a search, and run searches against a local HTTP server read from the acuerdos.url system
 * property. A search test starts that server and sets the property, fills the fields through
 * escribir, and clicks a button. It then builds the screen that the click requested with
 * abrirListado, and checks its label and rows with assertFilas. The servidor field and the
 * property are shared state, reset after each test by detenerServidor.
 */
package com.example.listadeacuerdos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.listadeacuerdos.stubs.ServidorAcuerdos;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListaDeAcuerdosTest {
	private HttpServer servidor;

	@After
	public void detenerServidor() {
		// Stays null in the tests that only check input and never start a server.
		if (servidor != null) {
			servidor.stop(0);
		}
		// Clearing the property keeps a later test in the same JVM from reaching a port that is
		// now closed.
		System.clearProperty("acuerdos.url");
	}

	/** Starts the replacement of the court's service on a free port and points the setting at it. */
	private void iniciarServidor() throws Exception {
		// Port 0 lets the system choose a free port, so the real port is read back from getAddress
		// only after binding.
		servidor = ServidorAcuerdos.iniciar(0);
		System.setProperty("acuerdos.url", "http://127.0.0.1:" + servidor.getAddress().getPort() + ServidorAcuerdos.RUTA);
	}

	private MainActivity abrirDesdeLanzador() {
		Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.example.listadeacuerdos");
		// Checks that the manifest's launcher intent resolves to MainActivity before building the
		// activity with that same intent.
		assertEquals(MainActivity.class.getName(), lanzador.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, lanzador).setup().get();
	}

	private void escribir(MainActivity principal, int id, String texto) {
		((EditText) principal.findViewById(id)).setText(texto);
	}

	/** Opens the screen that the search started and waits, bounded, for the service's answer. */
	private ListadoAcuerdos abrirListado(MainActivity principal) throws InterruptedException {
		// Robolectric records started intents instead of launching them, and this call takes the
		// next one off that record, so each search must be opened exactly once.
		Intent siguiente = shadowOf(principal).getNextStartedActivity();
		assertEquals(ListadoAcuerdos.class.getName(), siguiente.getComponent().getClassName());
		ListadoAcuerdos listado = Robolectric.buildActivity(ListadoAcuerdos.class, siguiente).setup().get();
		TextView datos = listado.findViewById(R.id.lblDatos);
		// Polls at most 200 times with 25 ms sleeps, about 5 seconds, and stops early once
		// lblDatos shows any text; idle runs the main looper's queued tasks so an answer arriving
		// off the main thread can reach the views.
		for (int i = 0; i < 200 && datos.getText().length() == 0; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return listado;
	}

	private static String texto(ListadoAcuerdos listado, int id) {
		return ((TextView) listado.findViewById(id)).getText().toString();
	}

	/** The label counts the rows, and each row shows its five fields, here joined by " | ". */
	private static void assertFilas(ListadoAcuerdos listado, String... esperadas) {
		// With two expected rows, for example, the label must read "2 Acuerdos encontrados".
		assertEquals(esperadas.length + " Acuerdos encontrados", texto(listado, R.id.lblDatos));
		ListView lista = listado.findViewById(R.id.lstAcuerdos);
		// Lays out the adapter's rows so getChildCount and getChildAt can see them without a real
		// layout pass.
		shadowOf(lista).populateItems();
		List<String> filas = new ArrayList<String>();
		for (int i = 0; i < lista.getChildCount(); i++) {
			View fila = lista.getChildAt(i);
			List<String> campos = new ArrayList<String>();
			// The field order here fixes the order of the five values in each expected row string.
			for (int id : new int[] {R.id.lblCuie, R.id.lblFecha, R.id.lblSentido, R.id.lblJuicio, R.id.lblJuzgado}) {
				campos.add(((TextView) fila.findViewById(id)).getText().toString());
			}
			filas.add(String.join(" | ", campos));
		}
		assertEquals(Arrays.asList(esperadas), filas);
	}

	@Test
	public void abreDesdeElLanzadorConSusVistasJuzgadosYMenu() {
		MainActivity principal = abrirDesdeLanzador();
		for (int id : new int[] {R.id.txtCuie, R.id.btnCuie, R.id.txtDia, R.id.txtMes, R.id.txtAnnio, R.id.btnJuzgado}) {
			assertNotNull(principal.findViewById(id));
		}
		Spinner juzgados = principal.findViewById(R.id.cmbJuzgados);
		assertEquals(9, juzgados.getCount());
		assertEquals("Primero Mercantil, Colima", juzgados.getItemAtPosition(0));
		assertTrue(principal.onCreateOptionsMenu(new RoboMenu(principal)));
	}

	@Test
	public void cuieQueNoTiene12CaracteresNoBusca() {
		MainActivity principal = abrirDesdeLanzador();
		// Eleven characters, one short of the twelve required.
		escribir(principal, R.id.txtCuie, "COL14000012");
		principal.findViewById(R.id.btnCuie).performClick();
		assertEquals("Ingrese los 12 caracteres del CUIE ", ShadowToast.getTextOfLatestToast());
		// Thirteen characters, which gives the other message.
		escribir(principal, R.id.txtCuie, "COL1400001234");
		principal.findViewById(R.id.btnCuie).performClick();
		assertEquals("El CUIE no puede tener mas de 12 caracteres ", ShadowToast.getTextOfLatestToast());
		// Null means neither click started the listing screen.
		assertNull(shadowOf(principal).getNextStartedActivity());
	}

	@Test
	public void fechaIncompletaNoBusca() {
		MainActivity principal = abrirDesdeLanzador();
		// Each case gives the day, month, year and the toast expected for it.
		String[][] casos = {
				{"", "03", "2014", "Ingrese dia, mes y a\u00f1o"},
				{"5", "03", "2014", "Ingrese dia y  mes con dos cifras"},
				{"05", "3", "2014", "Ingrese dia y  mes con dos cifras"},
				{"05", "03", "201", "El a\u00f1o debe contener 4 cifras"}};
		for (String[] caso : casos) {
			escribir(principal, R.id.txtDia, caso[0]);
			escribir(principal, R.id.txtMes, caso[1]);
			escribir(principal, R.id.txtAnnio, caso[2]);
			principal.findViewById(R.id.btnJuzgado).performClick();
			// The case array is the failure message, so a failure names the inputs that caused it.
			assertEquals(Arrays.toString(caso), caso[3], ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(principal).getNextStartedActivity());
	}

	@Test
	public void busquedaPorCuieListaSusAcuerdos() throws Exception {
		iniciarServidor();
		MainActivity principal = abrirDesdeLanzador();
		escribir(principal, R.id.txtCuie, "COL140000123");
		principal.findViewById(R.id.btnCuie).performClick();
		ListadoAcuerdos listado = abrirListado(principal);
		assertFilas(listado,
				"COL140000123 | 2014-03-05 | Se admite la demanda y se ordena emplazar | Ejecutivo Mercantil | Primero Mercantil, Colima",
				"COL140000123 | 2014-03-12 | Se tiene por contestada la demanda | Ejecutivo Mercantil | Primero Mercantil, Colima");
		assertTrue(listado.onCreateOptionsMenu(new RoboMenu(listado)));
	}

	@Test
	public void busquedaPorJuzgadoYFechaListaSoloLosDeEseJuzgadoYDia() throws Exception {
		iniciarServidor();
		MainActivity principal = abrirDesdeLanzador();
		((Spinner) principal.findViewById(R.id.cmbJuzgados)).setSelection(5);
		escribir(principal, R.id.txtDia, "05");
		escribir(principal, R.id.txtMes, "03");
		escribir(principal, R.id.txtAnnio, "2014");
		principal.findViewById(R.id.btnJuzgado).performClick();
		assertFilas(abrirListado(principal),
				"VDA140000078 | 2014-03-05 | Se admiten las pruebas ofrecidas | Ordinario Mercantil | Tercero Mercantil, Villa de \u00c1lvarez",
				"VDA140000091 | 2014-03-05 | Se dicta sentencia definitiva | Ejecutivo Mercantil | Tercero Mercantil, Villa de \u00c1lvarez");
	}

	@Test
	public void sinCoincidenciasYSinConexion() throws Exception {
		iniciarServidor();
		MainActivity principal = abrirDesdeLanzador();
		// No row of the data file has this CUIE, and the server then answers with one row whose
		// first field is " No se encontraron  "; the label must still count 0.
		escribir(principal, R.id.txtCuie, "XXX000000000");
		principal.findViewById(R.id.btnCuie).performClick();
		assertEquals("0 Acuerdos encontrados", texto(abrirListado(principal), R.id.lblDatos));

		// With the server stopped, the same CUIE still in txtCuie leads to a failed connection.
		servidor.stop(0);
		principal.findViewById(R.id.btnCuie).performClick();
		ListadoAcuerdos listado = abrirListado(principal);
		assertEquals("Error en la conexion a la red ", ShadowToast.getTextOfLatestToast());
		assertEquals("Verifique se conexion a internet e intentelo nuevamente", texto(listado, R.id.lblDatos));

		// The answer is cut short: it announces more bytes than it sends, so reading it fails.
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		servidor.createContext(ServidorAcuerdos.RUTA, intercambio -> {
			intercambio.sendResponseHeaders(200, 100);
			intercambio.getResponseBody().write("[{\"Cuie\":".getBytes());
			intercambio.close();
		});
		servidor.start();
		// The new server has a different port, so the property must be set again before the next
		// click.
		System.setProperty("acuerdos.url", "http://127.0.0.1:" + servidor.getAddress().getPort() + ServidorAcuerdos.RUTA);
		// Resetting makes the toast count below cover only this last search.
		ShadowToast.reset();
		principal.findViewById(R.id.btnCuie).performClick();
		listado = abrirListado(principal);
		// This one search shows two toasts, and the latest of them is the connection error.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Error en la conexion a la red ", ShadowToast.getTextOfLatestToast());
		assertEquals("Verifique se conexion a internet e intentelo nuevamente", texto(listado, R.id.lblDatos));
	}
}
