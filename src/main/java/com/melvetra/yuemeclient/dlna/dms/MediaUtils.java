/*
 * Runs a small media server on the phone. openMediaServer scans external storage into three fixed
 * containers and opens a listening socket on ip:port. It then publishes a MediaServer device whose
 * ContentDirectory browses those containers, and serves each listed file with a minimal HTTP
 * reply. Item ids double as URL paths, and the files map turns a requested path back into a file,
 * so the scan, the resource URLs and sendFile all share one id scheme. closeMediaServer removes
 * the device and closes the socket, which ends the accept loop.
 */
package com.melvetra.yuemeclient.dlna.dms;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.melvetra.yuemeclient.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import org.teleal.cling.android.AndroidUpnpService;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.AudioItem;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.VideoItem;
import org.jupnp.util.MimeType;

/**
 * 运行在手机上的DMS：ContentDirectory列出外部存储中的图片、音乐和视频，
 * 并用一个小的HTTP文件服务在ip:port上提供这些文件
 */
public class MediaUtils {
	/**
	 * These are the containers' object ids and the first part of every item id. DMSContentBrowse
	 * compares against the audio and video ids to sort browse results.
	 */
	public static final String PIC_ID = "1";
	public static final String AUDIO_ID = "2";
	public static final String VIDEO_ID = "3";

	private AndroidUpnpService upnpService;
	private String name;
	private String ip;
	private int port;
	private LocalDevice localDevice = null;
	private ServerSocket serverSocket = null;
	private Container[] containers = null;
	/**
	 * Maps an item id such as 2/0 to its file. It is filled during the scan and read by sendFile
	 * threads afterwards.
	 */
	private HashMap<String, File> files = new HashMap<String, File>();

	public MediaUtils(Activity activity, AndroidUpnpService upnpService, String name, String ip, int port) {
		this.upnpService = upnpService;
		this.name = name;
		this.ip = ip;
		this.port = port;
	}

	/**
	 * 扫描外部存储、发布DMS，然后在后台线程中提供文件服务，直到closeMediaServer
	 */
	public void openMediaServer() {
		try {
			DIDLObject.Class folder = new DIDLObject.Class("object.container");
			// All three containers have parent id 0, which browse answers as the root.
			containers = new Container[] { new Container(PIC_ID, "0", "图片", name, folder, 0),
					new Container(AUDIO_ID, "0", "音乐", name, folder, 0),
					new Container(VIDEO_ID, "0", "视频", name, folder, 0) };
			// Clearing the map and recreating the containers lets a repeated open number items
			// from zero again.
			files.clear();
			// The recursive scan runs on the calling thread and reads a duration for each file, so
			// it can take a while on large storage.
			scanFile(Environment.getExternalStorageDirectory());
			for (Container container : containers) {
				// Child counts are set after the scan because items are added one at a time during
				// it.
				container.setChildCount(container.getItems().size());
			}
			serverSocket = new ServerSocket();
			// Address reuse lets a reopen bind the same port while the previous socket is still in
			// TIME_WAIT.
			serverSocket.setReuseAddress(true);
			// A bind failure, such as a port already in use, goes to the catch before any device
			// is created.
			serverSocket.bind(new InetSocketAddress(ip, port));

			LocalService<ContentDirectory> service = new AnnotationLocalServiceBinder().read(ContentDirectory.class);
			service.setManager(new DefaultServiceManager<ContentDirectory>(service, ContentDirectory.class) {
				@Override
				protected ContentDirectory createServiceInstance() {
					return new ContentDirectory();
				}
			});
			// The UDN is a name-based UUID of name plus ip, so the same name and address give the
			// same device identity on every run.
			localDevice = new LocalDevice(new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes((name + ip).getBytes()))),
					new UDADeviceType("MediaServer", 1),
					new DeviceDetails(name, new ManufacturerDetails("melvetra"), new ModelDetails(name)), service);
		} catch (Exception e) {
			Utils.print("melvetra", "DMS创建失败：" + e);
			// On any failure nothing is published and no server thread starts.
			return;
		}
		// 设备在主线程的下一轮消息中发布，调用者此时已注册好registry的listener
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// If close runs before this posted task, the socket is already closed and the
				// device is not added.
				if (!serverSocket.isClosed()) {
					upnpService.getRegistry().addDevice(localDevice);
				}
			}
		});
		// One thread accepts connections and starts a new thread for each one, so transfers run in
		// parallel with no limit on their number.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						// accept throws once closeMediaServer closes the socket, which is how this
						// loop ends.
						final Socket socket = serverSocket.accept();
						new Thread(new Runnable() {
							@Override
							public void run() {
								sendFile(socket);
							}
						}).start();
					}
				} catch (Exception e) {
					Utils.print("melvetra", "DMS已关闭：" + e);
				}
			}
		}).start();
	}

	public void closeMediaServer() {
		try {
			// Called before a successful open, localDevice or serverSocket is null; the resulting
			// exception is caught and only logged.
			upnpService.getRegistry().removeDevice(localDevice);
			serverSocket.close();
		} catch (Exception e) {
			Utils.print("melvetra", "DMS关闭失败：" + e);
		}
	}

	/**
	 * 按文件类型把外部存储中的文件放入图片、音乐、视频三个容器
	 */
	private void scanFile(File dir) {
		// listFiles gives null for a directory that cannot be read, which is then skipped.
		File[] list = dir.listFiles();
		if (list == null) {
			return;
		}
		// Sorting by path makes item numbering follow file names, so unchanged storage gives each
		// file the same id on every scan.
		Arrays.sort(list);
		for (File file : list) {
			if (file.isDirectory()) {
				scanFile(file);
				continue;
			}
			// The type is guessed from the file name's extension alone, and files whose extension
			// gives no type are skipped.
			String mime = URLConnection.guessContentTypeFromName(file.getName());
			if (mime == null) {
				continue;
			}
			// Strips the last extension, so live.song.mp3 gives the title live.song.
			String title = file.getName().substring(0, file.getName().lastIndexOf('.'));
			Container container = mime.startsWith("image/") ? containers[0]
					: mime.startsWith("audio/") ? containers[1] : mime.startsWith("video/") ? containers[2] : null;
			if (container == null) {
				continue;
			}
			// The id is the container id, a slash, and the number of items already in that
			// container. For example, the third audio file becomes 2/2, which is also its URL
			// path.
			String id = container.getId() + "/" + container.getItems().size();
			// The duration is null for pictures and for files it cannot read. The URL points back
			// at this server's own socket.
			Res res = new Res(MimeType.valueOf(mime), file.length(), getDuration(file), null,
					"http://" + ip + ":" + port + "/" + id);
			// The item class follows the container, so pictures, music and video are announced
			// with their proper DIDL types.
			Item item = container == containers[0] ? new ImageItem(id, container, title, name, res)
					: container == containers[1] ? new AudioItem(id, container, title, name, res)
					: new VideoItem(id, container, title, name, res);
			container.addItem(item);
			files.put(id, file);
		}
	}

	/**
	 * Reads the duration in milliseconds and passes whole seconds to Utils.formatFromLong; for
	 * example, 215400 ms gives 215. Any failure, including images that have no duration, returns
	 * null.
	 */
	private String getDuration(File file) {
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(file.getAbsolutePath());
			String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			retriever.release();
			return Utils.formatFromLong(Long.parseLong(ms) / 1000);
		} catch (Exception e) {
			return null;
		}
	}

	private void sendFile(Socket socket) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// Takes the request line, such as GET /2/0 HTTP/1.1, and splits it on spaces into
			// method, path and version.
			String[] request = reader.readLine().split(" ");
			String line;
			// Reads and discards headers up to the blank line that ends them. Range and other
			// headers are ignored, so a found file is sent whole.
			while ((line = reader.readLine()) != null && line.length() > 0) {
			}
			// The leading slash is dropped so the path matches a files key. Anything not in the
			// map, including a path with a query string, gets 404.
			File file = files.get(request[1].substring(1));
			OutputStream out = socket.getOutputStream();
			if (file == null) {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
			} else {
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + URLConnection.guessContentTypeFromName(file.getName())
						+ "\r\nContent-Length: " + file.length() + "\r\nConnection: close\r\n\r\n").getBytes());
				// Other methods, such as HEAD, get the headers without a body.
				if (request[0].equals("GET")) {
					FileInputStream in = new FileInputStream(file);
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					in.close();
				}
			}
			out.flush();
			// Closing here, together with the Connection: close header, ends each connection after
			// one response.
			socket.close();
		} catch (Exception e) {
			Utils.print("melvetra", "文件发送失败：" + e);
		}
	}

	/**
	 * 浏览根目录得到三个容器，浏览容器得到其中的条目
	 */
	public class ContentDirectory extends AbstractContentDirectoryService {
		/**
		 * Ignores the browse flag, filter, paging and sort. Object 0 lists the three containers, a
		 * container id lists all of its items, and any other id gives an empty result.
		 */
		@Override
		public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
				long maxResults, SortCriterion[] orderby) throws ContentDirectoryException {
			DIDLContent didl = new DIDLContent();
			for (Container container : containers) {
				if (objectID.equals("0")) {
					didl.addContainer(container);
				} else if (objectID.equals(container.getId())) {
					didl.setItems(container.getItems());
				}
			}
			try {
				// The returned and total counts are both the full count, since no paging is
				// applied.
				return new BrowseResult(new DIDLParser().generate(didl), didl.getCount(), didl.getCount());
			} catch (Exception e) {
				throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
			}
		}
	}
}
