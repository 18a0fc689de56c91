/*
 * Holds one server category as an image string and a name string, each read and written through a
 * plain getter and setter with no checks; unset fields stay null.
 */
package photo.video.safegallerylock.aaaaaaaa.model;

public class ServerCategory {
   private String serverCategoryImage;
   private String serverCategoryName;

   public String getServerCategoryImage() {
      return serverCategoryImage;
   }

   public String getServerCategoryName() {
      return serverCategoryName;
   }

   public void setServerCategoryImage(String serverCategoryImage) {
      this.serverCategoryImage = serverCategoryImage;
   }

   public void setServerCategoryName(String serverCategoryName) {
      this.serverCategoryName = serverCategoryName;
   }
}
