/*
 * Finds storage roots and walks them for image files. getStorageDirectories builds the root list
 * from the EXTERNAL_STORAGE and SECONDARY_STORAGE environment variables, or from the platform
 * external storage path when the first is unset. The static helpers cache that list in sdcards on
 * first use and pick one root either by path, by an existing entry under its hidden folder, or by
 * whether it is emulated. getFileList clears the per-instance lists, then getAllFiles recursively
 * fills allFiles with image paths and allFolders with their parent directories.
 */
package photo.video.safegallerylock.gallery.image.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "DefaultLocale" })
public class GetImageFiles {
	 // Fallback root, used only when EXTERNAL_STORAGE is not set.
	 public static File mSdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

	    static final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
	    
	    // Not final: getStorageDirectories overwrites it when it holds a colon-separated list.
	    static String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
	    // Root list shared by the static helpers; filled lazily on first call and not refreshed
	    // afterwards.
	    private static String[] sdcards;
	    // Results of the last scan; getFileList clears both before walking.
	    ArrayList<String> allFiles = new ArrayList<String>();
	    ArrayList<String> allFolders = new ArrayList<String>();
	    // Extensions accepted by isImageFile; matching is exact, so a mixed-case "Jpg" is
	    // rejected.
	    ArrayList<String> imageNameList = new ArrayList<String>();

	    public GetImageFiles() {
	        allFiles.clear();
	        allFolders.clear();
	        imageNameList.add("jpg");
	        imageNameList.add("JPG");
	        imageNameList.add("png");
	        imageNameList.add("PNG");
	        imageNameList.add("jpeg");
	        imageNameList.add("JPEG");
	    }

	    
	    // Compares only the last path segment, so "/storage/emulated/0/Android" matches but
	    // "/x/AndroidData" does not.
	    private boolean isAndroidFolder(File f) {
	        String toConvert = f.toString();
	        return toConvert.substring(toConvert.lastIndexOf("/") + 1).equals(
	                "Android");
	    }

	    private boolean isHiddenFile(File f) {
	        String toConvert = f.toString();
	        return toConvert.substring(toConvert.lastIndexOf("/") + 1)
	                .startsWith(".");
	    }

	    // Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the whole name
	    // is compared.
	    private boolean isImageFile(String fileName) {
	        String name = fileName.substring(fileName.lastIndexOf(".") + 1,
	                fileName.length());
	        return imageNameList.contains(name);
	    }

	    // Creates the hidden thumbnails folder under each known root; mkdirs also creates missing
	    // parents, and its result is ignored.
	    public static void createParentDirectorys() {
	        if(sdcards == null) {
	            sdcards = getStorageDirectories();
	        }
	        for(String dir: sdcards) {
	            File f = new File(dir+"/."+"GalleryLocker"+"/"+"/.thumbnails");
	        	f.mkdirs();
	        }
	    }
	    
	    // Picks the root whose path appears in the file path, e.g. "/storage/ABCD/pic.jpg" with
	    // roots {"/storage/emulated/0", "/storage/ABCD"} gives "/storage/ABCD"; with no match, or
	    // a single root, the first root is returned.
	    public static String getFileLocation(String file) {
	        if(sdcards == null) {
	            sdcards = getStorageDirectories();
	        }
	        String sdcard = "";
	        if(sdcards.length > 1) {
	            // there is more than one sdcard.
	            for(String sd: sdcards) {
	                if(file.contains(sd)) {
	                    sdcard = sd;
	                    break;
	                }
	            }
	        } else {
	            sdcard = sdcards[0];
	        }
	        if(TextUtils.isEmpty(sdcard)) {
	            sdcard = sdcards[0];
	        }
	        return sdcard;
	    }
	    
	    // With several roots, returns the first whose path lacks "emulated" (case-insensitive),
	    // otherwise the first root.
	    public static String getSdcardLocation() {
	        if(sdcards == null) {
	            sdcards = getStorageDirectories();
	        }
	        String sdcard = "";
	        if(sdcards.length > 1) {
	            // there is more than one sdcard.
	            for(String sd: sdcards) {
	            	if(!sd.toLowerCase().contains("emulated")){
	            		sdcard = sd;
	            		break;
	            	}
	                
	            }
	        } else {
	            sdcard = sdcards[0];
	        }
	        if(TextUtils.isEmpty(sdcard)) {
	            sdcard = sdcards[0];
	        }
	        return sdcard;
	    }
	    
	    // With several roots, returns an empty string when none holds the file under its hidden
	    // folder; a single root is returned without checking.
	    public static String whereFileLocated(String file) {
	        if(sdcards == null) {
	            sdcards = getStorageDirectories();
	        }
	        String sdcard = "";
	        if(sdcards.length > 1) {
	            // there is more than one sdcard.
	            for(String sd: sdcards) {
	                File f = new File(sd+"/.GalleryLocker/"+file);
	                if(f.exists()) {
	                    sdcard = sd;
	                    break;
	                }
	            }
	        } else {
	            // only one sdcard.
	            sdcard = sdcards[0];
	        }
	        return sdcard;
	    }
	    
	    // The primary root is added first, so index 0 is what the other helpers fall back to.
	    public static String[] getStorageDirectories() {
	        List<File> mList = new ArrayList<File>();
	        if (rawExternalStorage != null) {
	            mList.add(new File(rawExternalStorage));
	        } else if(mSdCard != null) {
	            mList.add(mSdCard);
	        }
	        
	        if (rawSecondaryStoragesStr != null) {
	            // Keeps only the first entry, e.g. "/storage/a:/storage/b" becomes "/storage/a";
	            // later calls see the trimmed field.
	            if(rawSecondaryStoragesStr.contains(":")) {
	                rawSecondaryStoragesStr = rawSecondaryStoragesStr.substring(0,
	                        rawSecondaryStoragesStr.indexOf(":"));
	            }
	            mList.add(new File(rawSecondaryStoragesStr));
	            
	        }
	        String[] sdcards = new String[mList.size()];
	        for(int i = 0; i < mList.size(); i++) {
	            sdcards[i] = mList.get(i).getAbsolutePath();
	        }
	        return sdcards;
	    }
	   
	    // Depth-first walk: an image file adds its path and, once, its parent folder; a directory
	    // is entered unless named "Android" or starting with a dot.
	    public void getAllFiles(File root) {
	        try {
	            if (root.isFile()) {
	                if (isImageFile(root.getName())) {
	                    if (!allFolders.contains(root.getParent())) {
	                        allFolders.add(root.getParent());
	                    }
	                    allFiles.add(root.toString());
	                }
	            } else if (root.isDirectory()) {
	                if (!isAndroidFolder(root) && !isHiddenFile(root)) {
	                    File[] files = root.listFiles();
	                    // listFiles returns null for unreadable directories, which are skipped.
	                    if (files != null) {
	                        for (File f : files) {
	                        	getAllFiles(f);
	                        }
	                    }
	                } 
	            }
	        } catch (Exception e) {
	            // Each recursive call has its own catch, so an error ends only that entry and its
	            // siblings are still walked.
	            System.out.println("" + e);
	        }
	    }
	    

	    // Get all image folders in device

	    public ArrayList<String> getAllFolders() {
	        // Returns the live list, which the next getFileList call clears and refills.
	        return allFolders;
	    }

	    // scan all storage directories for image files
	    public ArrayList<String> getFileList() {
	        allFiles.clear();
	        allFolders.clear();
	        String[] sdcards = getStorageDirectories();
	        for(String sd: sdcards) {
	            getAllFiles(new File(sd));
	        }
	        return allFiles;
	    }
	}
