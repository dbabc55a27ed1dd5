package Nothing;

/**
 * The shared text table. Every field is static and read as Strings.x; a language table such as
 * DefaultStrings extends this class and assigns all of them in its constructor, so one instance must
 * be built before the first screen reads a text.
 */
public abstract class Strings {
	/**
	 * Every field is null until a language table assigns it, and concatenating a null text gives
	 * "null". A new text must be declared here and also assigned in every language table.
	 */
	public static String waitMessage, menu, close, ok, update, autoFindBoard, readyLabel, notReady,
		startLabel, yes, no, message, changeBet, setPlayers, textEntryLabel, exitBoard,
		kick, continueGame, addFriend, fire, confirm, coin, gold, draw, setCardOk, bet,
		youAreKicked, setPasswordSuccess, enemyExitWin, forceFinish, send, connecting,
		loggingIn, select, exitQuestion, skipQuestion, mustFireSpades, notSameOnTable,
		dollar, firstTurn, roomPrefix, goadPrefix, youFireFirst, enemyFireFirst,
		MSG_OVERLINE, MSG_BLOCKED_SIX, passwordLabel, connectFail, illegalMoveSound,
		checkSound, buy, friend, options, eat, get, downPhom, onlyOneCard,
		notSelectCard, breakPhomWarning, waitTurn, invalidMeld, tooManyCards, notPhom,
		viewInformation, goToBoard, moneyLabel, enterLabel, imgPath, fontPath, bgPath,
		farmPath, effectPath, boardPack, iconResources, dialLuckyPath, numberLabel,
		priceLabel, nameLabel, pant, cloth, hair, buyQuestion, chooseMoneyKind,
		httpPrefix, usernameTag, mainAccountLabel, farmAccountLabel, incomeLabel,
		getFarmData, getData, warehouse, won, messageTitle, winner, lose, giveUp,
		bittenByDog, enemyNotReady, exitLabel, done, areaFull, areaPrefix, cardMissing,
		upTwoCards, chat, clear, joining, storeEmpty, watering, landing, emptyPrefix,
		sell, dontBeGreedy, plantsBreak, diarrhea, flu, hungry, tired, milk,
		chickenEgg, cannotEnterFarm, buyProducts, hours, seeds, item, cannotEnterOther,
		seedStore, arrestedWhileHound, foodEmpty, productSellMoney, myself, next,
		login, remember, register, forgotPassword, accountName, faqs, gameUpdate,
		support, clearCache, already, phoneNumberHint, usingPhoneQuestion, remove,
		disagree, viewRules, mustAcceptTerms, accountLabel, passwordWord, selectCity,
		rememberPassword, messages, sendGift, beat, kiss, viewInfo, privateMessage,
		labelAction, feelings, trade, givingFlowers, withWord, refused, index, buyItem,
		detail, haveLabel, recharge, closeTab, beginChat, loadoutTitle, face,
		createFailed, moneyUnchanged, levelLabel, cancelLabel, canHarvest, robbed,
		container, deleteItemQuestion, durability, messageSent, cannotSendMessage,
		quitWarning, informations, changePassword, finish, toss, bitten, missed,
		fishBittenLabel, achievement, reenter, inviteFriends, sendToFriends,
		phoneNumber, chooseNumberHint, otherGames, upgradeCofferQuestion,
		leaveGameJoinQuestion, day, helped, food, luckyDraw, dialItemQuestion, forever,
		buyItemWithPrice, set, decorateHouse, buyFurniture, floorWallpaper, moveSell,
		noItemsHere, moveAction, rotate, sellItemQuestion, cannotPutHere, haveItemHere,
		nearWall, noFriendArea, goHome, visitFriend, forWord, donation, emptyString,
		upgradeStore, cityUnavailable, chay, uLetter, denU, invitedBy, doYouWant,
		basket, connectionFailed, kickedOut, constructing, roomList, roomName, empty,
		chooseLanguage, restartLanguage, dial, referralHint, back, animalsTab,
		productsTab, buildingTitle, claimRejected, LABEL_PICK, leaveFarm,
		noMoreDataText, turnSuffix, playerLeft, prefixSpecial, prefixNormal,
		ownerPrefix, positionPrefix, titleText, SEPARATOR, playLabel, menuTitle,
		fishPath, iconPack, defeated, challenge, gave, levelSuffix, noticePrefix,
		joinedText, bagTitle, offerTitle, use, effectMarker, accept, requestSent, edit,
		helpText;

	/** Tables read by index; each has at least as many entries as its readers index. */
	public static String[] gameNames, gameNamesShort, playerCounts, statusLabels, poses, roomTypes,
		houseZones, feedQuestions, friendships, modeLabels, transferModes, genders,
		listenLevels, cardTypes, bombTypes, passwordPrompts, passwordErrors,
		flowerEffects, serialErrors, resolutions, useOptions, levelNames, cityLabels,
		labelStats, statLabels, headerLabels;

	/** Rows of label pairs or option rows. */
	public static String[][] optionTable, credentialLabels, serialCardLabels;

	/**
	 * Resource directory of the chosen resolution: the entry of resolutions for the UI size level
	 * Game.layoutMode (0 normal, 1 medium, 2 hd), which Game sets from the screen size. It is
	 * absolute and has no trailing slash, because callers append "/name" to it.
	 */
	public static String resourcePath() {
		// Game.layoutMode indexes the table directly, so resolutions needs entries for 0, 1 and 2.
		// Any other value throws ArrayIndexOutOfBoundsException.
		return resolutions[Nothing.main.Game.layoutMode];
	}
}
