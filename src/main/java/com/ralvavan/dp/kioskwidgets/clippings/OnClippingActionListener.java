package com.ralvavan.dp.kioskwidgets.clippings;

import android.graphics.Bitmap;

import java.io.File;

/**
 * {@link ClippingFile}-listener sur des evenements crees par l'utilisateur et qui peut etre gere par le Kiosk
 */
public interface OnClippingActionListener
{
	/**
	 * Methode permettant de creer un clipping associe a une page d'une issue.
	 * 
	 * @param pageImage
	 *           représente la capture d'ecran de la page tout element inclus.
	 * @param clipBitmap
	 *           La vue du clipping.
	 * @param issuePath
	 *           le chemin de l'issue
	 * @param issueSubPath
	 *           le sous-chemin de l'issue
	 * @param pageNumber
	 *           le numero de la page pour le clipping
	 * @param width
	 *           la largeur
	 * @param height
	 *           la hauteur
	 */
	public void createClip(File pageImage, Bitmap clipBitmap, String issuePath, String issueSubPath, int pageNumber, int width, int height);

	/**
	 * Methode permettant de creer un clipping a partir d'une image de page.
	 * 
	 * @param pageImage
	 *           représente la capture d'ecran de la page tout element inclus.
	 * @param clipBitmap
	 *           La vue du clipping.
	 */
	public void createClip(File pageImage, Bitmap clipBitmap);

	/**
	 * Methode permettant de creer un clipping qui ne possede pas d'image de page associee.
	 * 
	 * @param clipBitmap
	 *           La vue du clipping.
	 */
	public void createClip(Bitmap clipBitmap);

	/**
	 * @param fileToRename
	 *           le fichier a renommer
	 * @param newName
	 *           le nouveau nom
	 */
	public boolean renameFileTo(ClippingFile fileToRename, String newName);

	/**
	 * @param fileToMove
	 *           le fichier a deplacer
	 * @param newParentDirectory
	 *           le repertoire de destination
	 * @param oldParentDirectory
	 *           le repertoire d'origine
	 */
	public void moveFileTo(ClippingFile fileToMove, ClippingDirectory newParentDirectory, ClippingDirectory oldParentDirectory);

	/**
	 * @param fileToAdd
	 *           le fichier a ajouter
	 * @param newParentDirectory
	 *           le repertoire parent
	 * @param forceAdd
	 */
	public void addFile(ClippingFile fileToAdd, ClippingDirectory newParentDirectory, boolean forceAdd);

	/**
	 * @param fileToRemove
	 *           le fichier a supprimer
	 * @param oldParentDirectory
	 *           le repertoire parent
	 * @param removeFromDisk
	 */
	public void removeFile(ClippingFile fileToRemove, ClippingDirectory oldParentDirectory, boolean removeFromDisk);

	/**
	 * Methode permettant de creer un directoir.
	 * 
	 * @param directoryToCreateInto
	 *           le clipping chemin ou le directoir sera cree.
	 * @param newDirectory
	 *           le nom du nouveau repertoire.
	 */
	public ClippingDirectory createDirectory(ClippingDirectory directoryToCreateInto, String newDirectory);
}
