/*
 * Spring MVC controller whose handlers share no state. The two login handlers copy the bound
 * Pojo's user into the model as "loginUser" and render "/login/hello". The welcome handler returns
 * a fixed User that is written straight to the response body. The image handler streams a file
 * from a fixed path as a download. The upload handler renders the same view, adding the submitted
 * name only when the uploaded file is non-empty and its bytes can be read.
 */
package com.evmeno.controller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class RestController {
	
	
	/**
	 * ログインユーザーをビューに渡す
	 * 
	 * */
	@RequestMapping(value = "/login.do" ,method = RequestMethod.POST)
	public  ModelAndView login(HttpServletRequest request,HttpServletResponse response,
            @ModelAttribute Pojo pojo,ModelMap modelMap) throws Exception{
		// The view reads this value under the key "loginUser", the same key the PUT and upload
		// handlers fill.
		modelMap.put("loginUser",  pojo.getUser());
		return new ModelAndView("/login/hello", modelMap);
	}
	/**
	 * ログインユーザーをビューに渡す（PUT）
	 * 
	 * */
	@RequestMapping(value = "/login_put.do" ,method = RequestMethod.PUT)
	public  ModelAndView loginPut(HttpServletRequest request,HttpServletResponse response,
            @ModelAttribute Pojo pojo,ModelMap modelMap) throws Exception{
		modelMap.put("loginUser",  pojo.getUser());
		return new ModelAndView("/login/hello", modelMap);
	}
	
	@RequestMapping(value = "/welcome", method = RequestMethod.GET)
    @ResponseBody
	public User welcome() {
    	// Every call builds a new User with the same constant values; nothing is looked up or
    	// stored.
    	User user = new User();
    	user.setId(1);
		user.setName("Name: aaa");
		user.setAddress("Address: bbb");
    	return user;
    }
	/**
	 * クックの画像ダンプロード
	 * 
	 * */
	@RequestMapping(value = "/cuckoo.do" ,method = RequestMethod.GET)
	 public String getImage(HttpServletRequest request,HttpServletResponse response) throws Exception
	 {
		 // ファイルの絶対パスを示す
		 String filePath="";
		 // ファイル名
		 String fileName="cuckoo.img";
		 // The path is fixed, so every request serves C:\WM_Bin\cuckoo.img whatever the request
		 // holds.
		 filePath="C:\\WM_Bin\\"+fileName;
		 File f = new File(filePath);
		 // File.length() yields 0 when the file does not exist, and the FileInputStream opened
		 // below then throws FileNotFoundException.
		 Long filelength = f.length();
		 int cacheTime = 10;
		 // response  headerを設定する
		 response.setHeader("Location",fileName);
		 // キャッシュを設定する
		 response.setHeader("Cache-Control", "max-age="+cacheTime);
		 response.setContentType("application/octet-stream");
		 // The name's GBK bytes are re-read as ISO-8859-1, so each byte maps one-to-one into a
		 // char of the header string.
		 byte b[]=fileName.getBytes("GBK");
		 fileName = new String(b,"8859_1");
		 response.setHeader("Content-Disposition", "attachment;filename="+ fileName);
		 response.setContentLength(filelength.intValue());

		 ServletOutputStream outputStream = response.getOutputStream();
		 // 画像ファイルをbyteに読み込み
		 InputStream inputStream = new FileInputStream(f);
		 // Copies in 1024-byte chunks; read returns -1 at end of file, and only the i bytes
		 // actually read in each pass are written.
		 byte[] buffer = new byte[1024];
		 int i = -1;
		 try {
			 while ((i = inputStream.read(buffer)) != -1) {
				 outputStream.write(buffer, 0, i);
			 }
			 outputStream.flush();
			 outputStream.close();
		 } finally {
			 // Runs even when a read or write throws, so the file handle is released on every
			 // path.
			 inputStream.close();
		 }
		 return null; // 返事にファイルを出力するので、実際ビューに対応したけどんとろーらーではない
	 }

	
	/**
	 * ファイルアップロードメソッド
	 * 
	 * */
	@RequestMapping(value = "/upload.do", method = RequestMethod.POST)
    public ModelAndView handleFormUpload(@RequestParam("name") String name,
    		@RequestParam("file") MultipartFile file) {
        ModelMap modelMap = new ModelMap();
		// An empty upload skips the name entirely, so the view receives an empty model.
		if (!file.isEmpty()) {
        	try {
                file.getBytes();
            } catch (IOException e) {
                // A read failure is printed, and the view does not receive the name.
                e.printStackTrace();
                return new ModelAndView("/login/hello", modelMap);
            }
        	modelMap.put("loginUser",  name);
            return new ModelAndView("/login/hello", modelMap);
        } else {
            return new ModelAndView("/login/hello", modelMap);
        }
    }
}
