/*
 * Modal SWT dialog that bulk-imports two kinds of CSV records into the database: device port
 * triples (MAC, data, command and telnet port) on the first tab, and service-forwarding rules on
 * the second. The constructor copies every stored device port and every stored forwarding server
 * port into four string-keyed maps. The forwarding import uses those maps to refuse server ports
 * already taken, and each successful import rebuilds the maps it changed. Each import reads the
 * whole file and stops at the first bad line with a message naming that line; only after all
 * checks pass does it write through the DAOs, updating matching stored records and adding the
 * rest. open() builds the widgets and blocks in an event loop until a Close button disposes the
 * shell.
 */
package com.iw.tool;

import com.peldara.iw.db.dao.DeviceDAO;
import com.peldara.iw.db.dao.ServiceForwardingDAO;
import com.peldara.iw.model.Device;
import com.peldara.iw.model.ServiceForwarding;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class ImportCSVDlg extends Dialog {
	private Text userPortExampleText;
	private Text forwardingExampleText;
	private Text forwardingFormatText;
	private Text userPortFormatText;
	private Text txtUserPort;
	private Text txtServiceForwarding;
	protected Object result;
	protected Shell shell;
	/**
	 * Screen position given to the shell in open(); set them before calling open, otherwise the
	 * shell goes to 0,0.
	 */
	public int x = 0, y = 0;
	/**
	 * Maps a stored device's data port, as decimal text, to that device's MAC; dataPorts, cmdPorts
	 * and telnetPorts are filled in the constructor and rebuilt after each successful user-port
	 * import, and when two devices share a port the one read last wins.
	 */
	private HashMap<String,String> dataPorts = new HashMap<String,String>();
	private HashMap<String,String> cmdPorts = new HashMap<String,String>();
	private HashMap<String,String> telnetPorts = new HashMap<String,String>();
	/**
	 * Maps each stored forwarding's server port, as decimal text, to that record's getUniqueStr(),
	 * so the forwarding import can tell a re-import of the same record from a clash with a
	 * different one.
	 */
	private HashMap<String,String> servicePorts = new HashMap<String,String>();
	/**
	 * Create the dialog.
	 * @param parent
	 * @param style
	 */
	public ImportCSVDlg(Shell parent, int style) {
		super(parent, style);
		// Any exception from either DAO is swallowed, leaving the maps empty or partly filled, so
		// later conflict checks see only what was loaded before the failure.
		try {
			DeviceDAO dao = new DeviceDAO();
			List<Device> list  = dao.getAll();
			for(Device obj : list) {
				// Keys are String.valueOf of the int, so the forwarding tab can look up its
				// trimmed CSV text directly; a port of 0 is stored under the key "0" like any
				// other.
				dataPorts.put(String.valueOf(obj.getDataPort()), obj.getMacAddress());
				cmdPorts.put(String.valueOf(obj.getCmdPort()), obj.getMacAddress());
				telnetPorts.put(String.valueOf(obj.getTelnetPort()), obj.getMacAddress());
			}
			
			ServiceForwardingDAO sDao = new ServiceForwardingDAO();
			List<ServiceForwarding> services  = sDao.getAll();
			for(ServiceForwarding obj : services) {
				 servicePorts.put(String.valueOf(obj.getServerPort()), obj.getUniqueStr());
			}
		}catch(Exception e) {
			
		}
		
		
	}

	/**
	 * Create the dialog.
	 * @param parent
	 */
	public ImportCSVDlg(Shell parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() {
		// A new shell is built on every call; the loop below blocks the caller until that shell is
		// disposed by a Close button or the window trim.
		createContents();
		shell.setLocation(x, y);
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		
		shell.setSize(500, 375);
		shell.setText(SString.STR("T_IMPPORT_USER_FORWARD"));
		
		TabFolder tabFolder = new TabFolder(shell, SWT.NONE);
		
		TabItem importUserPortsTabItem = new TabItem(tabFolder, SWT.NONE);
		importUserPortsTabItem.setText(SString.STR("T_IMPORT_USER_PORT"));
		
		Composite userPortComposite = new Composite(tabFolder, SWT.NONE);
		importUserPortsTabItem.setControl(userPortComposite);
		
		Group userPortFileGroup = new Group(userPortComposite, SWT.NONE	);
		userPortFileGroup.setText(SString.STR("T_IMPORT_FILE"));
		userPortFileGroup.setBounds(10, 10, 446, 69);
		
		Label userPortFileLabel = new Label(userPortFileGroup, SWT.NONE);
		userPortFileLabel.setBounds(10, 27, 52, 12);
		userPortFileLabel.setText(SString.STR("L_FILE_PATH"));
		
		txtUserPort = new Text(userPortFileGroup, SWT.BORDER);
		txtUserPort.setBounds(68, 24, 304, 18);
				
		Button userPortBrowseButton = new Button(userPortFileGroup, SWT.NONE);
		// Fills the path box only when a file is picked; cancelling makes open() return null and
		// leaves the box as it was, and the filter lists only .csv names starting in the working
		// directory.
		userPortBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				//Open a Dialog Box to browser a CSV file
				FileDialog fd = new FileDialog(shell, SWT.OPEN);
		        fd.setText("Open");
		        fd.setFilterPath("./");
		        String[] filterExt = { "*.csv"};
		        fd.setFilterExtensions(filterExt);
		        String selected = fd.open();
		        if(selected != null)
		        	txtUserPort.setText(selected);
			}
		});
		
		userPortBrowseButton.setBounds(378, 21, 58, 25);
		userPortBrowseButton.setText(SString.STR("BTN_BROWSE"));
		
		Button userPortImportButton = new Button(userPortComposite, SWT.NONE);
		userPortImportButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The handler acts only while the first tab is selected.
				int idx = tabFolder.getSelectionIndex();
				if (idx == 0) {
					List<Device> list = new ArrayList<Device>();
					BufferedReader br = null;
					// An empty or missing path makes FileInputStream throw, which the catch below
					// reports as an import failure.
					try {
						String selected = txtUserPort.getText();
						if(selected == null) {
							return;
						}
						File file = new File(selected);
						br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
						String line = null;
						int numOfLine = 0;
						// One message box serves every validation message on this tab and, with
						// its title changed, the success notice.
						MessageBox mb = new MessageBox(shell);
						mb.setText(SString.STR("NORMAL_WARNING"));
						boolean error = false;
						while((line = br.readLine()) != null) {
							numOfLine++;
							// split drops trailing empty fields, so "mac,1,2," gives three fields
							// and fails the length check; the MAC is lower-cased but not trimmed,
							// while the port fields are trimmed.
							String[] arrs = line.split(",");
							int dataPort = 0,cmdPort = 0,telnetPort = 0;
							String mac = arrs[0].toLowerCase();
							
							if(arrs.length != 4) {
								mb.setMessage(SString.STR("L_LINE")+" "+numOfLine+" "+SString.STR("STR_FORMAT_ERROR"));
								mb.open(); return;
							}						
							if(!Utils.macValid(mac)) {
								mb.setMessage(SString.STR("L_LINE")+" "+numOfLine+" "+SString.STR("STR_DEVICE_INVAILD"));
								mb.open(); return;
							}
							
							// A parse failure only sets error, so the portValid checks below still
							// run first; a line whose ports pass portValid but fail parseInt ends
							// the loop with a format error and nothing is written.
							try {
								dataPort = Integer.parseInt(arrs[1].trim());
								cmdPort = Integer.parseInt(arrs[2].trim());
								telnetPort = Integer.parseInt(arrs[3].trim());
							}catch(Exception ee) {
								error = true;
							}
							if(!Utils.portValid(arrs[1].trim())) {
								mb.setMessage(SString.STR("L_LINE")+" "+numOfLine+" "+SString.STR("STR_USER_DATA_PORT_INVAILD"));
								mb.open(); return;
							}
							
							if(!Utils.portValid(arrs[2].trim())) {
								mb.setMessage(SString.STR("L_LINE")+" "+numOfLine+" "+SString.STR("STR_USER_CMD_PORT_INVAILD"));
								mb.open(); return;
							}
							
							if(!Utils.portValid(arrs[3].trim())) {
								mb.setMessage(SString.STR("L_LINE")+" "+numOfLine+" "+SString.STR("STR_USER_TELNET_PROT_INVAILD"));
								mb.open(); return;
							}
							
							// Rejects one device using a port for two roles; for example
							// 5000,5000,5002 gives dataPort - cmdPort = 0.
							if( (dataPort - cmdPort) == 0 || (dataPort - telnetPort) == 0 || (telnetPort -cmdPort) == 0){
								mb.setMessage(SString.STR("L_LINE")+" "+numOfLine+" "+SString.STR("STR_ERROR_PORT_IS_DUPLICATE"));
								mb.open(); return;
							}
							
							if(error) {
								mb.setMessage(SString.STR("L_LINE")+" "+numOfLine+" "+SString.STR("STR_FORMAT_ERROR"));
								// break instead of return lets br.close() below run, and the error
								// test right after the loop then abandons the import.
								mb.open(); break;
							}	
							
							Device dev = new Device();
							dev.setMacAddress(mac);
							dev.setDataPort(dataPort);
							dev.setCmdPort(cmdPort);
							dev.setTelnetPort(telnetPort);
							list.add(dev);								
						}
						br.close();
						if(error) return;
						
						// Every line that passes is added in file order and any failing line ends
						// the handler, so list index i is file line i+1, and the line reported is
						// the second occurrence of a MAC.
						HashMap<String,String> checkMac = new HashMap<String,String>();
						for(int i=0;i<list.size();i++){
							Device obj = list.get(i);
							if(checkMac.get(obj.getMacAddress()) != null) {
								mb.setMessage(SString.STR("L_LINE")+" "+(i+1)+" "+SString.STR("STR_DEVICE_MAC_DUPLICATE"));
								mb.open();
								return;
							}else {
								checkMac.put(obj.getMacAddress(), "dummy");
							}
						}
						// Cross-line port clashes are checked first, then clashes with stored
						// devices, and only if both return null does anything get written.
						String msg = checkDuplicatePort(list);
						if(msg != null) {
							mb.setMessage(msg);
							mb.open();
							return;
						}
						
						msg = checkDuplicatePortInDB(list);
						if(msg != null) {
							mb.setMessage(msg);
							mb.open();
							return;
						}
						
						// A device already stored under the MAC keeps its other fields and only
						// gets the three new ports; an unknown MAC is added as built from the CSV.
						// A failed save throws into the catch below, and this loop does nothing to
						// undo rows it wrote before that.
						for(Device obj : list) {
							DeviceDAO dao = new DeviceDAO();
							Device dev = dao.getDevice(obj.getMacAddress());
							if(dev != null) {
								dev.setDataPort(obj.getDataPort());
								dev.setCmdPort(obj.getCmdPort());
								dev.setTelnetPort(obj.getTelnetPort());
								if(!dao.updateDevice(dev))
									throw new Exception(SString.STR("L_LINE")+" "+(list.indexOf(obj)+1)+" "+SString.STR("STR_NOT_SAVED"));
								continue;
							}
							if(!dao.addDevice(obj))
								throw new Exception(SString.STR("L_LINE")+" "+(list.indexOf(obj)+1)+" "+SString.STR("STR_NOT_SAVED"));
						}
						// The same box is reused, so its title is switched from the warning text
						// to the normal-message text.
						mb.setText(SString.STR("NORMAL_MSG"));
						mb.setMessage(SString.STR("STR_IMPORT")+" "+list.size()+" "+SString.STR("STR_RECORDS"));
						mb.open();
						
						//Reload device ports
						dataPorts.clear();
						// Refreshed so the forwarding tab, used later in this same dialog, checks
						// its server ports against the ports just written.
						cmdPorts.clear();
						telnetPorts.clear();
						for(Device obj : new DeviceDAO().getAll()) {
							dataPorts.put(String.valueOf(obj.getDataPort()), obj.getMacAddress());
							cmdPorts.put(String.valueOf(obj.getCmdPort()), obj.getMacAddress());
							telnetPorts.put(String.valueOf(obj.getTelnetPort()), obj.getMacAddress());
						}
					} catch (Exception ee) {
						MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING);
						mb.setText(SString.STR("NORMAL_WARNING"));
						mb.setMessage(SString.STR("STR_IMPORT_FAILED")+" "+ee.getMessage());
						mb.open();
					} finally {
						// Runs on every path, including the early returns inside the loop; closing
						// a reader already closed after the loop has no further effect.
						try { if(br != null) br.close(); } catch (Exception ee) { }
					}
				}
			}
			
			private String checkDuplicatePortInDB(List<Device> list) {
				DeviceDAO dao = new DeviceDAO();
				HashMap<String, String> map = new HashMap<String, String>();
				List<Device> all = dao.getAll();
				for(int i=0;i<all.size();i++) {
					Device obj = all.get(i);
					String dataPort = String.valueOf(obj.getDataPort());
					String cmdPort = String.valueOf(obj.getCmdPort());
					String telnetPort = String.valueOf(obj.getTelnetPort());
					if(!dataPort.equals("0")) map.put(dataPort, obj.getMacAddress());
					if(!cmdPort.equals("0")) map.put(cmdPort, obj.getMacAddress());
					if(!telnetPort.equals("0")) map.put(telnetPort, obj.getMacAddress());
				}
				
				for(int i=0;i<list.size();i++) {
					Device obj = list.get(i);
					String dataPort = String.valueOf(obj.getDataPort());
					String cmdPort = String.valueOf(obj.getCmdPort());
					String telnetPort = String.valueOf(obj.getTelnetPort());
					
					String mac = map.get(dataPort);
					if(mac != null && !mac.equals(obj.getMacAddress())) {
						return SString.STR("L_LINE")+" "+(i+1)+SString.STR("STR_USER_DATA_PROT_CONFLICT");
					}
					mac = map.get(cmdPort);
					if(mac != null && !mac.equals(obj.getMacAddress())) {
						return SString.STR("L_LINE")+" "+(i+1)+SString.STR("STR_USER_CMD_PROT_CONFLICT");
					}
					mac = map.get(telnetPort);
					if(mac != null && !mac.equals(obj.getMacAddress())) {
						return SString.STR("L_LINE")+" "+(i+1)+SString.STR("STR_USER_TELNET_PROT_CONFLICT");
					}
				}
				return null;
			}

			// Looks for clashes between lines of the file: the same port used twice in one role,
			// or one port used in different roles on different lines. It returns null for a
			// one-row list, and an empty list also gives null because no loop runs.
			private String checkDuplicatePort(List<Device> list) {
				if(list.size() == 1) {
					return null;
				}
				String mac = null;
				HashMap<String,String> map = new HashMap<String, String>();
				for(Device obj : list) {
					map.put(obj.getMacAddress(), "1");
				}
				// A MAC map smaller than the list means at least one MAC repeats, and a general
				// duplicate-MAC message is returned without a line number.
				if(map.size() != list.size()) {
					//there are duplicated mac address
					return SString.STR("STR_MAC_DUPLICATE");
				}
				
				int[] dataPorts = new int[list.size()];
				int[] cmdPorts = new int[list.size()];
				int[] telPorts = new int[list.size()];
				
				for(int i=0; i<list.size();i++) {
					dataPorts[i] = list.get(i).getDataPort();
					cmdPorts[i] = list.get(i).getCmdPort();
					telPorts[i] = list.get(i).getTelnetPort();
				}
				
				// Each array is sorted on its own, so equal values of one role become neighbours,
				// but index i no longer ties the three arrays to one device; messages therefore
				// name port values, not lines. Example: data ports 5000,5010,5000 sort to
				// 5000,5000,5010, and i=0 reports 5000.
				Arrays.sort(dataPorts);
				Arrays.sort(cmdPorts);
				Arrays.sort(telPorts);
				String msg = null;
				StringBuffer msgBuffer = new StringBuffer();
				
				String spaceChar = " ";
				for(int i=0; i < dataPorts.length;i++) {
					// At a given i a data-port repeat is reported before a command or telnet
					// repeat, because of the else-if order.
					if(i+1 < dataPorts.length && dataPorts[i] - dataPorts[i+1] == 0) {
						msgBuffer.append(SString.STR("L_DATA_PORT"));
						msgBuffer.append(spaceChar);
						msgBuffer.append(dataPorts[i]);
						msgBuffer.append(spaceChar);						
						msgBuffer.append(SString.STR("STR_IS_DUPLICATE"));
						return msgBuffer.toString();
					}else if(i+1 < cmdPorts.length && cmdPorts[i] - cmdPorts[i+1] == 0) {
						msgBuffer.append(SString.STR("L_CMD_PORT"));
						msgBuffer.append(spaceChar);
						msgBuffer.append(cmdPorts[i]);
						msgBuffer.append(spaceChar);
						msgBuffer.append(SString.STR("STR_IS_DUPLICATE"));
						return msgBuffer.toString();
					}else if(i+1 < telPorts.length && telPorts[i] - telPorts[i+1] == 0) {
						msgBuffer.append(SString.STR("L_TELNET_PORT"));
						msgBuffer.append(spaceChar);
						msgBuffer.append(telPorts[i]);
						msgBuffer.append(spaceChar);
						msgBuffer.append(SString.STR("STR_IS_DUPLICATE"));
						return msgBuffer.toString();
					}
					
					// The four scans compare every value of one role with every value of another:
					// command with telnet, telnet with data, data with command, and data with
					// telnet. The first match is returned. The per-line check has already rejected
					// equal roles within one device, so any match here comes from two different
					// lines.
					for(int j=0; j<dataPorts.length;j++) {
						if(cmdPorts[i] - telPorts[j] == 0) {
							msgBuffer.append(SString.STR("L_CMD_PORT"));
							msgBuffer.append(spaceChar);
							msgBuffer.append(cmdPorts[i]);
							msgBuffer.append(spaceChar);
							msgBuffer.append(SString.STR("STR_IS_DUPLICATE_WITH"));
							msgBuffer.append(spaceChar);
							msgBuffer.append(SString.STR("L_TELNET_PORT"));
							msgBuffer.append(spaceChar);
							msgBuffer.append(telPorts[j]);
							msgBuffer.append(".");
							return msgBuffer.toString();
						}
					}
					
					for(int j=0; j<dataPorts.length;j++) {
						if(telPorts[i] - dataPorts[j] == 0) {
							msgBuffer.append(SString.STR("L_TELNET_PORT"));
							msgBuffer.append(spaceChar);
							msgBuffer.append(telPorts[i]);
							msgBuffer.append(spaceChar);
							msgBuffer.append(SString.STR("STR_IS_DUPLICATE_WITH"));
							msgBuffer.append(spaceChar);
							msgBuffer.append(SString.STR("L_DATA_PORT"));
							msgBuffer.append(spaceChar);
							msgBuffer.append(dataPorts[j]);
							msgBuffer.append(".");
							return msgBuffer.toString();
						}						
					}
					
					for(int j=0; j<cmdPorts.length;j++) {
						if(dataPorts[i] - cmdPorts[j] == 0) {
							msgBuffer.append(SString.STR("L_DATA_PORT"));
							msgBuffer.append(spaceChar);
							msgBuffer.append(dataPorts[i]);
							msgBuffer.append(spaceChar);
							msgBuffer.append(SString.STR("STR_IS_DUPLICATE_WITH"));
							msgBuffer.append(spaceChar);
							msgBuffer.append(SString.STR("L_CMD_PORT"));
							msgBuffer.append(spaceChar);
							msgBuffer.append(cmdPorts[j]);
							msgBuffer.append(".");
							return msgBuffer.toString();
						}						
					}
					
					for(int j=0; j<cmdPorts.length;j++) {
						if(dataPorts[i] - telPorts[j] == 0) {
							msgBuffer.append(SString.STR("L_DATA_PORT"));
							msgBuffer.append(spaceChar);
							msgBuffer.append(dataPorts[i]);
							msgBuffer.append(spaceChar);
							msgBuffer.append(SString.STR("STR_IS_DUPLICATE_WITH"));
							msgBuffer.append(spaceChar);
							msgBuffer.append(SString.STR("L_TELNET_PORT"));
							msgBuffer.append(spaceChar);
							msgBuffer.append(telPorts[j]);
							msgBuffer.append(".");
							return msgBuffer.toString();
						}						
					}
				}
				// msg is never assigned, so reaching this point means no clash was found.
				return msg;
			}
		});
		userPortImportButton.setBounds(330, 85, 58, 25);
		userPortImportButton.setText(SString.STR("BTN_IMPORT"));
		
		Button userPortCloseButton = new Button(userPortComposite, SWT.NONE);
		userPortCloseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Disposing the shell ends the event loop in open(), which then returns.
				shell.dispose();
			}
		});
		userPortCloseButton.setBounds(398, 85, 58, 25);
		userPortCloseButton.setText(SString.STR("BTN_CLOSE"));
		
		Button userPortViewButton = new Button(userPortComposite, SWT.NONE);
		userPortViewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Opens ViewDeviceDlg as a child of this shell; the View button on the forwarding
				// tab does the same.
				ViewDeviceDlg dlg = new ViewDeviceDlg(shell, SWT.NONE);
				dlg.open();
			}
		});
		userPortViewButton.setBounds(10, 86, 58, 25);
		userPortViewButton.setText(SString.STR("BTN_VIEW"));
		
		Group userPortFormatGroup = new Group(userPortComposite, SWT.NONE);
		userPortFormatGroup.setText(SString.STR("T_IMPORT_FORMAT"));
		userPortFormatGroup.setBounds(10, 131, 446, 87);
			
		userPortFormatText = new Text(userPortFormatGroup, SWT.BORDER | SWT.READ_ONLY);
		userPortFormatText.setText(SString.STR("STR_IMPORT_PORTS_FORMAT"));
		userPortFormatText.setBounds(10, 21, 426, 18);
		
		Label userPortExampleLabel = new Label(userPortFormatGroup, SWT.NONE);
		userPortExampleLabel.setBounds(10, 52, 50, 12);
		userPortExampleLabel.setText(SString.STR("L_EXAMPLE"));
		
		userPortExampleText = new Text(userPortFormatGroup, SWT.BORDER | SWT.READ_ONLY);
		userPortExampleText.setBounds(67, 52, 369, 18);
		userPortExampleText.setText(SString.STR("STR_IMPORT_PORTS_VALUE"));
		
		
		
		TabItem importServiceForwardingTabItem = new TabItem(tabFolder, SWT.NONE);
		importServiceForwardingTabItem.setText(SString.STR("T_IMPORT_FORWARDING"));
		
		Composite forwardingComposite = new Composite(tabFolder, SWT.NONE);
		importServiceForwardingTabItem.setControl(forwardingComposite);
		// sized once its pages are set, so that GTK sizes the page shown first
		tabFolder.setBounds(10, 10, 474, 323);
		
		Group forwardingFileGroup = new Group(forwardingComposite, SWT.NONE);
		forwardingFileGroup.setText(SString.STR("T_IMPORT_FILE"));
		forwardingFileGroup.setBounds(10, 10, 446, 69);
		
		Label forwardingFileLabel = new Label(forwardingFileGroup, SWT.NONE);
		forwardingFileLabel.setBounds(10, 27, 52, 12);
		forwardingFileLabel.setText(SString.STR("L_FILE_PATH"));
		
		txtServiceForwarding = new Text(forwardingFileGroup, SWT.BORDER);
		txtServiceForwarding.setBounds(68, 24, 304, 18);
				
		Button forwardingBrowseButton = new Button(forwardingFileGroup, SWT.NONE);
		forwardingBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				//Open a Dialog Box to browser a CSV file
				FileDialog fd = new FileDialog(shell, SWT.OPEN);
		        fd.setText("Open");
		        fd.setFilterPath("./");
		        String[] filterExt = { "*.csv"};
		        fd.setFilterExtensions(filterExt);
		        String selected = fd.open();
		        if(selected != null)
		        	txtServiceForwarding.setText(selected);
			}
		});
		forwardingBrowseButton.setBounds(378, 21, 58, 25);
		forwardingBrowseButton.setText(SString.STR("BTN_BROWSE"));
				
		Button forwardingCloseButton = new Button(forwardingComposite, SWT.NONE);
		forwardingCloseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				shell.dispose();
			}
		});
		forwardingCloseButton.setBounds(398, 85, 58, 25);
		forwardingCloseButton.setText(SString.STR("BTN_CLOSE"));
		
		Button forwardingImportButton = new Button(forwardingComposite, SWT.NONE);
		forwardingImportButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				List<ServiceForwarding> records = new ArrayList<ServiceForwarding>();
		        // An empty or missing path makes FileInputStream throw, reported through the catch
		        // below.
		        String selected = txtServiceForwarding.getText();
		        if(selected != null) {
		        	BufferedReader br = null;
		        	try {
				        	File file = new File(selected);
				        	br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				        	String line = null;
				        	int numOfLine = 0;
				        	MessageBox mb = new MessageBox(shell,SWT.ICON_WARNING);
				        	mb.setText(SString.STR("NORMAL_WARNING"));
				        	boolean error = false;
				        	while((line = br.readLine()) != null) {
				        		numOfLine++;
				        		String[] arrs = line.split(",");
				        		// Each line needs exactly six fields, in the order MAC, service
				        		// port, protocol, name, IP, device port; all six are trimmed and
				        		// the MAC is lower-cased.
				        		if(arrs.length != 6){
				        			mb.setMessage(SString.STR("L_LINE")+" "+numOfLine+" "+SString.STR("STR_FORMAT_ERROR"));
				        			mb.open(); return;
				        		}							
							String mac = arrs[0].trim().toLowerCase();
							String servicePort = arrs[1].trim();
							String protocol = arrs[2].trim();
							String name = arrs[3].trim();
							String ip = arrs[4].trim();
							String devicePort = arrs[5].trim();				
							
							if(!Utils.macValid(mac)) {
								mb.setMessage(SString.STR("L_LINE")+" "+numOfLine+" "+SString.STR("STR_DEVICE_INVAILD"));
				        			mb.open(); return;
							}
														
							if(!Utils.portValid(servicePort) ) {
								mb.setMessage(SString.STR("L_LINE")+" "+numOfLine+" "+SString.STR("STR_SERVICE_PORT_INVAILD"));
				        			mb.open(); return;
							}
							
							// Names over 39 characters are rejected; an empty name passes.
							if(name.length() > 39) {
								mb.setMessage(SString.STR("L_LINE")+" "+numOfLine+" "+SString.STR("STR_ETH_DEVICE_INVAILD"));
				        			mb.open(); return;
							}
							
							// Only the literal text "1" is accepted, so parsing the protocol below
							// cannot fail.
							if(!protocol.equals("1")) {
								mb.setMessage(SString.STR("L_LINE")+" "+numOfLine+" "+SString.STR("STR_PROTOCOL_INVAILD"));
				        			mb.open(); return;
							}
							//Check IP is invaild
							if(!Utils.ipValid(ip)) {
								mb.setMessage(SString.STR("L_LINE")+" "+numOfLine+" "+SString.STR("STR_ETH_DEVICE_IP_INVAILD"));
				        			mb.open(); return;
							}
							
							if( !Utils.portValid(devicePort) ) {
								mb.setMessage(SString.STR("L_LINE")+" "+numOfLine+" "+SString.STR("STR_DEVICE_POET_INVAILD"));
				        			mb.open(); return;
							}
							
							if(error) {
								mb.setMessage(SString.STR("L_LINE")+" "+numOfLine+" "+SString.STR("STR_FORMAT_ERROR"));
				        			mb.open(); return;
							}
							
							// Refuses a service port already used in any role by a device, looked
							// up in the maps built in the constructor or after the last user-port
							// import. The lookup is by text, so it matches only when the field is
							// written the way String.valueOf writes the number.
							if(dataPorts.get(servicePort) != null || cmdPorts.get(servicePort) != null 
									|| telnetPorts.get(servicePort) != null) {
								mb.setMessage(SString.STR("L_LINE")+" "+numOfLine+" "+SString.STR("STR_SERVICE_PORT_CONF"));
			        			mb.open(); return;
							}
							
							// The record is built before the stored-server-port check because that
							// check compares its getUniqueStr() with the stored value. A server
							// port already stored passes only for a record with the same unique
							// string, so re-importing an unchanged file is accepted.
							ServiceForwarding obj = new ServiceForwarding();
							obj.setName(name);
							obj.setIp(ip);
							obj.setParentMac(mac.toLowerCase());				
							obj.setMac(mac.toLowerCase());				
							obj.setProtocol(Integer.parseInt(protocol));				
							obj.setServerPort(Integer.parseInt(servicePort));	
							obj.setPort(Integer.parseInt(devicePort));				
							
							//Check conflict with service ports already stored
							if(servicePorts.get(servicePort) != null && !obj.getUniqueStr().equals(servicePorts.get(servicePort))) {
								mb.setMessage(SString.STR("L_LINE")+" "+numOfLine+" "+SString.STR("STR_SERVICE_PORT_CONF"));
			        			mb.open(); return;
							}
				        		
							records.add(obj);
				        	}				        	
				        	
				    		// Writing starts only after every line has passed. A stored forwarding
				    		// with the same parent MAC, IP, device port and protocol gets the new
				    		// name and server port; otherwise the record is added. A failed save
				    		// throws with index i+1, which equals the file line, and records
				    		// written before it stay written as far as this loop goes.
				    		ServiceForwardingDAO dao = new ServiceForwardingDAO();
				    		for(int i=0; i<records.size();i++) {
				    			ServiceForwarding obj = records.get(i);
				    			ServiceForwarding service = dao.getDevice(obj.getParentMac(), obj.getIp(), obj.getPort(), obj.getProtocol());
				    			boolean saved;
				    			if(service == null) {
				    				//New Record
				    				saved = dao.add(obj);
				    			}else {
				    				//Update service port and name
				    				service.setName(obj.getName());
				    				service.setServerPort(obj.getServerPort());
				    				saved = dao.update(service);
				    			}
				    			if(!saved)
				    				throw new Exception(SString.STR("L_LINE")+" "+(i+1)+" "+SString.STR("STR_NOT_SAVED"));
				    		}				    		
				    		mb.setText(SString.STR("NORMAL_MSG"));
						mb.setMessage(SString.STR("STR_IMPORT")+" "+records.size()+" "+ SString.STR("STR_RECORDS"));
						mb.open();
						
						//Reload service ports
						servicePorts.clear();
						// servicePorts is rebuilt from the database so later forwarding imports in
						// this dialog compare against what is now stored.
						ServiceForwardingDAO sDao = new ServiceForwardingDAO();
						List<ServiceForwarding> services  = sDao.getAll();
						for(ServiceForwarding obj : services) {
							servicePorts.put(String.valueOf(obj.getServerPort()), obj.getUniqueStr());
						}
		        	}catch(Exception e) {
		    			e.printStackTrace();
		    			MessageBox mb = new MessageBox(shell, SWT.ICON_WARNING);
		    			mb.setText(SString.STR("NORMAL_WARNING"));
		    			mb.setMessage(SString.STR("STR_IMPORT_FAILED")+" "+e.getMessage());
		    			mb.open();
		    		} finally {
		    			// Closes the reader on every path, including the early returns inside the
		    			// loop.
		    			try { if(br != null) br.close(); } catch (Exception e) { }
		    		}
		        }				
			}
		});
		forwardingImportButton.setBounds(330, 85, 58, 25);
		forwardingImportButton.setText(SString.STR("BTN_IMPORT"));
		
		Button forwardingViewButton = new Button(forwardingComposite, SWT.NONE);
		forwardingViewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				ViewDeviceDlg dlg = new ViewDeviceDlg(shell, SWT.NONE);
				dlg.open();
			}
		});
		forwardingViewButton.setText(SString.STR("BTN_VIEW"));
		forwardingViewButton.setBounds(10, 86, 58, 25);
			
		Group forwardingFormatGroup = new Group(forwardingComposite, SWT.NONE);
		forwardingFormatGroup.setBounds(10, 131, 446, 88);
		forwardingFormatGroup.setText(SString.STR("T_IMPORT_FORMAT"));
		forwardingFormatText = new Text(forwardingFormatGroup, SWT.BORDER | SWT.READ_ONLY);
		forwardingFormatText.setText(SString.STR("STR_IMPORT_FORWARDING_FORMAT"));		
		forwardingFormatText.setBounds(10, 21, 426, 18);
				
		Label forwardingExampleLabel = new Label(forwardingFormatGroup, SWT.NONE);
		forwardingExampleLabel.setText("Example:");
		forwardingExampleLabel.setBounds(10, 52, 50, 12);
			
		forwardingExampleText = new Text(forwardingFormatGroup, SWT.BORDER | SWT.READ_ONLY);
		forwardingExampleText.setBounds(67, 52, 369, 18);
		forwardingExampleText.setText(SString.STR("STR_IMPORT_FORWARDING_VALUE"));		
	}
}
